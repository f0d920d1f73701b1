/*
 * Lists the device's data profiles (APNs) from ExIHuayuMiFiSDK and lets the user pick one, switch
 * to automatic selection, edit, add or delete profiles. The updateData runnable runs on a worker
 * thread and builds a list with a synthetic auto row at index 0 followed by the non-default
 * profiles. It posts that list to handler as DATA_UPDATE, where it replaces mData and the
 * adapter's source. Each device call also runs on a worker thread: selecting a row posts a result
 * code that the handler turns into a toast and a closed wait dialog, and then starts another
 * reload. The isAutoSetSuccess and isHasDefault fields are written from those workers and read
 * when the auto row is built and bound.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK.DataProfile;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.util.ArrayList;
import java.util.List;

public class APNSettingActivity extends Activity
{
    final String						TAG				= "APNSettingActivity";

    ListView							listView;
    ImprovedBaseAdapter<DataProfile>	mAdapter;
    List<DataProfile>					mData			= new ArrayList<DataProfile>();
    private CustomWaitDialog waitDialog;
    int									selectIndex		= -1;
    // Handler message codes
    final int							DATA_UPDATE		= 1;
    final int							SET_OK			= 2;
    final int							SET_FAIL		= 3;
    final int							AUTO_SET_OK		= 4;
    final int							AUTO_SET_FAIL	= 5;
    /**
     * Set to 1 only when the handler receives AUTO_SET_OK. It is cleared by AUTO_SET_FAIL, by
     * setUsingAPN, and by updateData whenever a non-default profile is selected. updateData reads
     * it to decide whether the auto row shows as selected.
     */
    int									isAutoSetSuccess	= 0;
    /**
     * Set to 1 by updateData once any profile has is_default 1, and never set back to 0 in this
     * class. binData reads it to choose the auto row's margins.
     */
    int isHasDefault=0;
    /**
     * The handler is built while the activity is constructed on the UI thread, so handleMessage
     * runs there. Workers reach it through obtainMessage().sendToTarget().
     */
    @SuppressLint("HandlerLeak")
    Handler	handler	= new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                    case DATA_UPDATE:
                        Log.i(TAG, "Adapter update");
                        // Swaps in the list built by updateData. The row listeners read mData when
                        // they are clicked, not when they are bound, so they act on the newest
                        // list.
                        mData = (List<DataProfile>) msg.obj;
                        mAdapter.changeDataSourse(mData);
                        break;
                    case SET_OK:
                        toast(R.string.set_success);
                        // Every result code closes the wait dialog that the row's select click
                        // opened.
                        waitDialog.close();
                        break;
                    case SET_FAIL:
                        toast(R.string.set_fail);
                        waitDialog.close();
                        break;
                    case AUTO_SET_OK:
                        // Recording success lets the next updateData mark the auto row as selected
                        // even when no default profile is active.
                        isAutoSetSuccess=1;
                        toast(R.string.set_success);
                        waitDialog.close();
                        break;
                    case AUTO_SET_FAIL:
                        isAutoSetSuccess=0;
                        toast(R.string.set_fail);
                        waitDialog.close();
                        break;
                    }
                }
            };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apn_setting);
        waitDialog = new CustomWaitDialog(this);
        initAdapter();
        // The first load runs off the UI thread, so the list stays empty until DATA_UPDATE
        // arrives.
        new Thread(updateData).start();
        // Registered with mActivityManager here and removed again in onDestroy.
        mActivityManager.addActivity(this);
    }

    void initAdapter()
    {
        // binData looks up these view ids through the holder's getTextView, getImageView and
        // getView calls.
        mAdapter = new ImprovedBaseAdapter<DataProfile>(this, mData, R.layout.item_apn, new int[] { R.id.name, R.id.apn, R.id.is_selected, R.id.select_panel,
                R.id.modify_panel })
        {
            @Override
            protected void binData(ViewHolder holder, final int position)
            {
                // The auto row gets 10dp left and 15dp top margins only when no default profile
                // has been seen. Once isHasDefault is 1, its layout params are left as they are.
                if(mData.get(position).name.equals("自动设置APN")&&isHasDefault==0){
                    RelativeLayout.LayoutParams params=( RelativeLayout.LayoutParams) holder.getTextView(R.id.name).getLayoutParams();
                    params.setMargins(CommonMethods.dip2px(mContext, 10), CommonMethods.dip2px(mContext, 15), 0, 0);
                }
                holder.getTextView(R.id.name).setText(mData.get(position).name);
                holder.getTextView(R.id.apn).setText(mData.get(position).apn);
                // An is_selected value of 1 shows the "on" radio image; any other value shows the
                // "off" image.
                if (mData.get(position).is_selected == 1)
                    holder.getImageView(R.id.is_selected).setBackgroundResource(R.drawable.radio_btn_on);
                else
                    holder.getImageView(R.id.is_selected).setBackgroundResource(R.drawable.radio_btn_off);
                holder.getView(R.id.select_panel).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        waitDialog.setContent(R.string.seting_net_connection);
                        waitDialog.show();
                        // Index 0 is the auto row, because updateData adds it first whenever the
                        // SDK returns profiles; when the SDK returns null, the list is empty.
                        if(position==0){
                            setDeactive(mData);
                        }else{
                            setUsingAPN(mData.get(position));
                        }
                    }
                });

                // Long-pressing the auto row does nothing. A selected profile shows a warning, and
                // any other profile opens the delete confirmation.
                holder.getView(R.id.modify_panel).setOnLongClickListener(new  OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(position!=0){
                            if (mData.get(position).is_selected == 1) {
                                initMetionDialog("无法删除正在使用的APN配置");
                            }else if(mData.get(position).is_default==1){
                                initMetionDialog("无法删除默认的APN配置");
                            }else{
                                initDeleteDialog(position);
                            }
                        }
                        return true;
                    }
                });
                holder.getView(R.id.modify_panel).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping the auto row does nothing. A selected profile cannot be edited,
                        // and any other profile opens APNModifyActivity with its fields.
                        if(position!=0){
                            if (mData.get(position).is_selected == 1)
                            {
                                initMetionDialog("无法修改正在使用的APN配置");
                            }else
                            {
                                Bundle b = new Bundle();
                                DataProfile apnInfo = mData.get(position);
                                b.putString("name", apnInfo.name);
                                b.putString("apn", apnInfo.apn);
                                b.putString("usr", apnInfo.user);
                                b.putString("pwd", apnInfo.password);
                                b.putString("ipVer", apnInfo.ip_version);
                                b.putString("authType", apnInfo.auth_type);
                                b.putInt("is_selected", apnInfo.is_selected);
                                b.putInt("is_default", apnInfo.is_default);
                                Intent myIntent = new Intent("modify.apn");
                                myIntent.setClass(APNSettingActivity.this, APNModifyActivity.class);
                                myIntent.putExtras(b);
                                // Request code 123 is the one onActivityResult checks before
                                // reloading.
                                startActivityForResult(myIntent, 123);
                            }
                        }
                    }
                });
            }
        };
        listView = (ListView) findViewById(R.id.listview_apn_list);
        listView.setAdapter(mAdapter);
    }

    /**
     * 设置当前APN
     *
     * @param dataProfile
     */
    void setUsingAPN(final DataProfile dataProfile)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears the auto flag before a named profile is activated, so a later reload does
                // not mark the auto row selected because of an earlier auto success.
                isAutoSetSuccess=0;
                if (ExIHuayuMiFiSDK.GetInstance().exActiveDataProfile(dataProfile.name))
                    handler.obtainMessage(SET_OK).sendToTarget();
                else
                    handler.obtainMessage(SET_FAIL).sendToTarget();
                // The reload starts after the result is posted, whether the call succeeded or not,
                // so the radio buttons follow the device's reported state.
                new Thread(updateData).start();
            }
        }).start();
    }
    /**
     * 自动设置APN
     *
     */
    void setDeactive(final List<DataProfile> mData)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // One deactivate call and one reload per selected profile; with no selected
                // profile there is nothing to deactivate, so the auto row is confirmed.
                boolean deactivated=false;
                // Walks the list that was captured when the row was clicked, calling the SDK once
                // for each entry whose is_selected is 1.
                for(DataProfile dataProfile:mData){
                    if(dataProfile.is_selected==1){
                        deactivated=true;
                        if(ExIHuayuMiFiSDK.GetInstance().exDeactiveDataProfile(dataProfile.name)){
                            handler.obtainMessage(AUTO_SET_OK).sendToTarget();
                        }else
                            handler.obtainMessage(AUTO_SET_FAIL).sendToTarget();
                        new Thread(updateData).start();
                    }
                }
                if(!deactivated){
                    handler.obtainMessage(AUTO_SET_OK).sendToTarget();
                    new Thread(updateData).start();
                }
            }
        }).start();
    }
    Runnable updateData = new Runnable()
    {

        @Override
        public void run()
        {
            // The new list is built apart because this runs on a worker thread while the adapter
            // and the row clicks still read mData; the UI thread takes it when DATA_UPDATE arrives.
            List<DataProfile> data = new ArrayList<DataProfile>();
            DataProfile _dataProfile;
            // When the SDK returns null, an empty list is still posted below, which clears the
            // list on screen.
            DataProfile[] daps = ExIHuayuMiFiSDK.GetInstance().exGetDataProfile();
            if (daps != null)
            {
                Log.i(TAG, "DataProfile size:" + daps.length);
                boolean isDefaultSelectFlag=false;
                boolean isSelectFlag=false;
                String apn="";
                // Picks the apn text shown under the auto row. A default profile that is not
                // selected resets it to "", and the first selected default stops the loop. For
                // example, with [default A unselected, default B selected], the text becomes B's
                // apn.
                for (DataProfile _tDataProfile : daps)
                {
                    if(_tDataProfile.is_default==1){
                        if(_tDataProfile.is_selected==1){
                            apn=_tDataProfile.apn;
                            break;
                        }
                        apn="";
                    }
                }

                // Notes whether any default profile is selected, and clears isAutoSetSuccess if
                // any non-default profile is selected.
                for (DataProfile _tDataProfile : daps)
                {
                    if(_tDataProfile.is_default==1){
                        if(_tDataProfile.is_selected==1){
                            isDefaultSelectFlag=true;
                        }
                    }
                    if(_tDataProfile.is_default!=1){
                        if(_tDataProfile.is_selected==1){
                            isAutoSetSuccess=0;
                        }
                    }
                }
                // Example: after AUTO_SET_OK the flag is 1, but if the device now reports
                // non-default profile X as selected, the loop above cleared the flag. In that case
                // the auto row is unselected and X's row shows selected.
                if(isDefaultSelectFlag||isAutoSetSuccess==1)
                    isSelectFlag=true;
                // Only the name, the apn text and the final selection value (1 or 0 from
                // isSelectFlag) vary here; the other string fields are empty.
                _dataProfile = ExIHuayuMiFiSDK.GetInstance().new DataProfile("自动设置APN", apn, "", "", "", "", 0,isSelectFlag ? 1 : 0);
                data.add(_dataProfile);
                // Default profiles are left out of the list; only the auto row and isHasDefault
                // stand for them.
                for (DataProfile _tDataProfile : daps)
                {
                    if(_tDataProfile.is_default==1){
                        isHasDefault=1;
                    }else{
                        data.add(_tDataProfile);
                    }
                }
                for (DataProfile dap : daps)
                {
                    Log.i(TAG, "apn:" + dap.name + "," + dap.apn + "," + dap.user + "," + dap.password + "," + dap.auth_type + "," + dap.ip_version + "," + dap.is_selected
                            + "," + dap.is_default);
                }
            } else
            {
                Log.e(TAG, "DataProfile Null");
            }
            // Hands the new list to the UI thread. This runs even when the SDK returned null.
            handler.obtainMessage(DATA_UPDATE, data).sendToTarget();
        }
    };
    /**
     * Shows a warning dialog whose only button, cancel, dismisses it.
     */
    void initMetionDialog(String menstion){
        Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(this).setTitle("警告").setMessage(menstion).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    /**
     * Asks for confirmation before deleting the profile at the given position.
     */
    void initDeleteDialog(final int position){
        Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(this).setTitle("删除APN").setMessage("您确定要删除么？").
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The device call runs on a worker thread; the list reloads only on success, and
                // on failure the dialog stays open after the toast.
                final String name = mData.get(position).name;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Boolean result =ExIHuayuMiFiSDK.GetInstance().exDeleteDataProfile(name);
                        Log.i(TAG, "delete result:" + result);
                        // Toasting and dismissing the dialog are UI actions, so the result is
                        // handled back on the UI thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!result)
                                {
                                    toast("删除失败");
                                } else
                                {
                                    new Thread(updateData).start();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }).start();
            }
        }).create();
        dialog.show();
    }
    void toast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    void toast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the title-bar back button and the add button by view id. Add opens APNModifyActivity
     * with no extras, using the same request code as edit.
     */
    public void onClicked(View v)
    {
        switch (v.getId())
        {
        case R.id.title_back:
            finish();
            break;
        case R.id.btn_add_apn:
            startActivityForResult(new Intent(this, APNModifyActivity.class), 123);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "resultCode:" + requestCode + ", resultCode:" + resultCode);
        switch (requestCode)
        {
        case 123:
            // Only a result code above zero reloads the list; RESULT_CANCELED (0) leaves it
            // unchanged.
            if (resultCode > 0)
                new Thread(updateData).start();
            break;
        default:
            Log.i(TAG, "unowkn resultCode");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops handler messages already queued at destroy time, so pending list updates and
        // toasts are not processed afterwards.
        handler.removeCallbacksAndMessages(null);
        mActivityManager.removeActivity(this);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // JPush resume and pause are paired in onResume and onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
