/*
 * Lists the entries of the directory returned by Log.GetLogPath and opens a tapped file with a
 * matching app. freshData builds the list and shows the path. onCreate and onResume both call it,
 * and onResume hands the fresh list to the adapter, so files written while the screen was hidden
 * appear on return. An empty list reveals the empty-state text.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.FileOpen;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalLogActivity extends Activity {

    ListView listView;
    TextView isEmptyTextView;
    TextView pathTextView;
    List<File> mData;
    ImprovedBaseAdapter<File> mAdapter = null;
    private String TAG = "LocalLogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_log_activity);
        listView = (ListView)findViewById(R.id.listView);
        isEmptyTextView = (TextView)findViewById(R.id.is_mpty);
        pathTextView = (TextView)findViewById(R.id.path);
        // freshData writes pathTextView, so the views must be looked up before this call.
        mData = freshData();
        if(mData.size() == 0)//(显示提示文字及路径)
        {
            isEmptyTextView.setVisibility(View.VISIBLE);
        }else
        {
            isEmptyTextView.setVisibility(View.INVISIBLE);
        }
        initAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(getItemClickListener());
        mActivityManager.addActivity(this);
    }

    AdapterView.OnItemClickListener getItemClickListener()
    {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Directory entries are shown but ignore taps.
                if(!mData.get(position).isDirectory())
                {
                    Intent mIntent;
                    // A null intent from FileOpen is treated as a bad path. An intent that no
                    // installed app can handle throws from startActivity and shows a "no matching
                    // app" toast instead.
                    mIntent = FileOpen.tryOpenFile(LocalLogActivity.this, mData.get(position).getPath());
                    if(mIntent!=null)
                    {
                        try{
                            startActivity(mIntent);
                        }catch(Exception e)
                        {
                            Toast.makeText(LocalLogActivity.this, "找不到对应的应用程序", Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Toast.makeText(LocalLogActivity.this, "错误的路径", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
    }

    /**
     * Returns a new list on each call. An empty path gives an empty list. A directory that is
     * missing or unreadable also gives an empty list, since listFiles returns null then.
     */
    List<File> freshData()
    {
        List<File> temp  = new ArrayList<File>();
        String localPath = Log.GetLogPath();
        pathTextView.setText(localPath);
        if(localPath.equals(""))
        {
            Log.i(TAG, "none file");
        }else
        {
            File f = new File(localPath);
            File[] t = f.listFiles();
            // 目录不存在或不可读时listFiles返回null
            if(t != null)
            {
                for(File i :t)
                    temp.add(i);
            }
        }
        return temp;
    }

    void initAdapter()
    {
        // Binds name, icon, modified time and size for each File. Files show their length through
        // fluxUnitConvert; directories get the folder icon and a blank size.
        mAdapter  = new ImprovedBaseAdapter<File>(this, mData, R.layout.local_log_item, new int[]{R.id.name,R.id.image, R.id.time,R.id.size}){
            @Override
            protected void binData(ViewHolder viewHolder,int position)
            {
                File obj = (File)getItem(position);
                if(obj.isFile())
                {
                    viewHolder.getImageView(R.id.image).setBackgroundResource(R.drawable.file48);
                    viewHolder.getTextView(R.id.size).setText(CommonMethods.fluxUnitConvert(obj.length()));
                }
                else
                {
                    viewHolder.getImageView(R.id.image).setBackgroundResource(R.drawable.folder48);
                    viewHolder.getTextView(R.id.size).setText("");
                }
                viewHolder.getTextView(R.id.name).setText(obj.getName());
                viewHolder.getTextView(R.id.time).setText(getTime(obj.lastModified()));
            }
        };

    }

    /**
     * Formats epoch milliseconds in the default time zone as an ISO date, a space, then 24-hour
     * hh:mm:ss time.
     */
    public static String getTime(long l) {
        Date d = new java.util.Date(l);
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%tF ", d));
        sb.append(String.format("%tT", d));
        return sb.toString();
    }



    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {

        // Reloads from disk each time the screen returns. The adapter is only told about the new
        // list when it already exists.
        mData = freshData();
        if(mData.size() == 0)//(显示提示文字及路径)
        {
            isEmptyTextView.setVisibility(View.VISIBLE);
        }else
        {
            isEmptyTextView.setVisibility(View.INVISIBLE);
        }
        if(mAdapter != null)
        {
            mAdapter.changeDataSourse(mData);
        }
        super.onResume();
        JPushInterface.onResume(this);

    }

    @Override
    protected void onDestroy() {

        mActivityManager.removeActivity(this);
        super.onDestroy();
    }



    /**
     * Click handler that takes the view as its argument; only back_btn is handled, and it closes
     * the screen.
     */
    public void onClicked(View v)
    {
        switch(v.getId())
        {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
