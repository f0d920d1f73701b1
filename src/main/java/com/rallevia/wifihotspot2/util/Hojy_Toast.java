/*
 * Hojy_Toast is a Toast with chainable setters that fill the toast_title and toast_content
 * TextViews of a stored layout. setToastView must run before any setter, because each setter looks
 * its view up in that layout.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;

/**
 * @ClassName: Hojy_Toast
 * @Description: 自定义Toast
 */
public class Hojy_Toast extends Toast{
	private Context context;
	private View layout;
	private TextView mtitle,mcontent;
    public Hojy_Toast(Context context) { 
       super(context); 
       this.context = context;
    } 
    
    /**
     * Only stores the given view and returns it.
     */
    public  View setToastView(View mView){
    	layout = mView;
    	return layout;
    }
    /**
     * Inflates with no parent, so the root's XML layout attributes are not applied.
     */
    public  View setToastView(int mlayout){ 
    	layout = ((LayoutInflater)context.getSystemService( 
        		Context.LAYOUT_INFLATER_SERVICE)).inflate( 
        		mlayout, null); //根据布局文件初始化一个View对象
    	return layout;
    }
    public Hojy_Toast setTitle(String title){
    	mtitle = (TextView)layout.findViewById(R.id.toast_title);
        mtitle.setText(title);
        return this;
    }
    /**
     * The int overloads take string resource IDs, which TextView resolves itself.
     */
    public Hojy_Toast setTitle(int title){
    	mtitle = (TextView)layout.findViewById(R.id.toast_title);
        mtitle.setText(title);
        return this;
    }
    public Hojy_Toast setContent(int content){
    	mcontent = (TextView)layout.findViewById(R.id.toast_content);
        mcontent.setText(content);
        return this;
    }
    public Hojy_Toast setContent(String content){
    	mcontent = (TextView)layout.findViewById(R.id.toast_content);
        mcontent.setText(content);
        return this;
    }
       
}
