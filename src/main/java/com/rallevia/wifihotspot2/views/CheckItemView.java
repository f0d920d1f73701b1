/*
 * Compound row for a diagnose list that inflates diagnose_item and switches its dot, name colour,
 * status button and description between a default, a passed, a failed and a progress look. Callers
 * pick a look by calling the matching setter, and recoveryDefault returns the row to grey with the
 * status and description hidden.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

public class CheckItemView extends RelativeLayout {

	private Context mContext;
	
	private View itemView;
	private ImageView point;
	private TextView name;
	private Button status;
	private TextView desc;
	
	/**
	 * Set to true by setNegativeStatus, or by setPositiveStatus when it shows a description; no
	 * method in this class sets it back to false.
	 */
	private boolean isShowDesc=false;
	
	public CheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		
		// Inflated without a parent and then added at index 0, so the row becomes the first child
		// of this layout.
		itemView=LayoutInflater.from(context).inflate(R.layout.diagnose_item, null);
		
		point=(ImageView) itemView.findViewById(R.id.item_point);
		name=(TextView) itemView.findViewById(R.id.item_name);
		status=(Button) itemView.findViewById(R.id.item_arrow);
		desc=(TextView) itemView.findViewById(R.id.item_desc);

		addView(itemView, 0);
	}

	/**
	 * @Description: 只要此函数返回true，则描述一般都显示了。
	 */
	public boolean getViewStatus(){
		return isShowDesc;
	}
	
	public void setItemName(String itemName){
		name.setText(itemName);
	}
	
	public String getItemName(){
		return name.getText().toString();
	}
	
	/**
	 * Shows and sets the description only when isDesc is true; otherwise any earlier description
	 * text and visibility stay as they were.
	 */
	public void setPositiveStatus(boolean isDesc, String describe){
		status.setVisibility(View.VISIBLE);
		point.setBackgroundResource(R.drawable.blue_point);
		status.setBackgroundResource(R.drawable.status_ok);
        status.setText("");

		name.setTextColor(mContext.getResources().getColor(R.color.diagnose_front));

        if (isDesc){
	        isShowDesc=true;
	        desc.setVisibility(View.VISIBLE);
	        desc.setText(describe);
        }
	}
	
	/**
	 * id is a string resource for the description, which this state always shows.
	 */
	public void setNegativeStatus(int id){
		isShowDesc=true;
		desc.setVisibility(View.VISIBLE);

		status.setVisibility(View.VISIBLE);
        point.setBackgroundResource(R.drawable.red_point_);
        status.setText("");
        status.setBackgroundResource(R.drawable.status_no);
		name.setTextColor(mContext.getResources().getColor(R.color.red));

        desc.setText(mContext.getResources().getString(id));
	}
	
	public void setSpeedTestProgress(String progress){
		status.setVisibility(View.VISIBLE);
		// Replaces the status button's drawable with a plain white background; setPositiveStatus
		// or setNegativeStatus put a drawable back.
		status.setBackgroundColor(getResources().getColor(R.color.white));
        status.setText(progress);
	}
	
    /**
     * Leaves the name text and the isShowDesc flag untouched.
     */
    public void recoveryDefault(){
        desc.setVisibility(View.GONE);
        status.setVisibility(View.GONE);

        point.setBackgroundResource(R.drawable.grey_point);
        name.setTextColor(mContext.getResources().getColor(R.color.diagnose_default));
    }
}
