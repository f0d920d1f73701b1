/*
 * Shows the SMS inbox as a list, with pull-to-refresh from the device, deleting several messages
 * at once, marking messages read and copying text to the clipboard. onCreate loads listItem
 * through getSms, then builds MyAdapter, which reads listItem directly. The success broadcasts
 * handled by receiver call updataSms, which replaces listItem and redraws. Selection lives in two
 * collections that are cleared together with the delete menu and the adapter's isShow flag:
 * positionSet holds row positions and is updated by checkbox state changes, and msgIds holds
 * message "index" strings and is updated by checkbox clicks. Leaving through the back button or
 * the back key marks unread rows read on a background thread.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.middleControl.SmsManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.util.xml.ShotMsgParser;
import com.rallevia.wifihotspot2.views.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;

public class MsgActivity extends Activity {
    /**
     * Each row is a map read with the keys "index", "status", "number", "time", "msg" and
     * "img_read". getSms and updataSms replace the whole list, and the adapter always reads the
     * current one.
     */
    private List<HashMap<String, Object>> listItem;
    private String TAG = "MsgActivity";
    private ListView lv_msg_list;
    public int GET_MSG_SUCCESS = 0;
    private Button btn_msg_delete;
    private MyAdapter myAdapter;
    private ImageView noMsgTip;
    private Button delSmsBtn;
    private RelativeLayout delSmsMenu;
    /**
     * Guards the replacement of listItem, the select-all loop and row binding in getView, so a row
     * is never bound from a list that is being swapped.
     */
    private Object updateDataLockObject = new Object();
    private CheckBox selAllSmsBox;
    /**
     * getView checks this set to restore the checked state of recycled rows.
     */
    private Set<Integer> positionSet = new HashSet<Integer>();  // 保存被选中的列表项
    private RelativeLayout msg_back;
    /**
     * Holds the "index" values of the rows picked for deletion. deleMsg passes them to deleteSms,
     * and the confirmation dialog shows their count.
     */
    private List<String> msgIds = new ArrayList<String>();
    RefreshableView refreshableView;
    /**
     * Static, so mark-all-read threads started by any instance of this activity run one at a time.
     */
    private static Object setSmsReadLock = new Object();
    /**
     * Request body for the first page of messages, used only by pull-to-refresh.
     */
    private static final String SMS_PAGE1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
            + "<RGW>\n<message><page_number>1</page_number>\n</message>\n</RGW>";

    private boolean clickState = true;
    /**
     * All checkSms and deleteSms calls in this activity go through this one instance.
     */
    SmsManager smsManager = new SmsManager(MsgActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //  强制竖屏
        noMsgTip = (ImageView)findViewById(R.id.msg_noMsgTip);
        lv_msg_list = (ListView) findViewById(R.id.msg_listView);
        msg_back = (RelativeLayout) findViewById(R.id.msg_back_btn);
        btn_msg_delete = (Button) findViewById(R.id.msg_delete);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        delSmsMenu = (RelativeLayout) findViewById(R.id.del_msg_menu);
        delSmsBtn = (Button) findViewById(R.id.del_sms_btn);
        selAllSmsBox = (CheckBox) findViewById(R.id.sel_all_sms_checkbox);

        // The screen always opens outside delete mode: the menu is hidden and select-all is
        // unchecked.
        delSmsMenu.setVisibility(View.GONE);
        selAllSmsBox.setChecked(false);

        // onDestroy removes this activity again.
        mActivityManager.addActivity(this);

        // onDestroy unregisters the receiver inside a try/catch, because a ViewPageAction
        // broadcast may already have unregistered it.
        registerBrodercast();

        // This must run before the adapter is built and before the size check, because listItem is
        // null until then. getSms falls back to an empty list, so size() is safe here.
        getSms();
        myAdapter = new MyAdapter(this, false);
        // noMsgTip is only hidden here. With no messages it keeps whatever the layout sets.
        if(listItem.size() > 0){
            noMsgTip.setVisibility(View.INVISIBLE);
        }
        lv_msg_list.setAdapter(myAdapter);

        // Pulling down asks the device for the newest page of the inbox (off the UI thread) and
        // stores the messages the database lacks; get_sms_success then reloads the lists.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                HttpResponse response = ExIHuayuMiFi.syncGetSmsRequest(SMS_PAGE1);
                SqliteHelper manager = SqliteHelper.getDefaultManager();
                if (response != null && manager != null) {
                    List<ShotMsg> newMsgs = new ArrayList<ShotMsg>();
                    for (ShotMsg msg : new ShotMsgParser().getMsgsFromXml(new EntityAdapter(response.getEntity()).toString())) {
                        // Only messages whose index the database does not already hold are kept,
                        // so pulling again does not insert duplicates.
                        if (!manager.findMsgById(msg.index)) {
                            newMsgs.add(msg);
                        }
                    }
                    // The broadcast is sent only when something new was stored.
                    if (newMsgs.size() > 0) {
                        manager.insertMessages(newMsgs);
                        Hojy_Intent.sendBroadcast(MsgActivity.this, "get_sms_success");
                    }
                }
                // Runs even when the response or the database manager is null, so the pull
                // indicator always closes.
                refreshableView.finishRefreshing();
            }
        }, 0);

        btn_msg_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button toggles delete mode. Leaving it clears both selection
                // collections and hides the checkboxes.
                if(delSmsMenu.getVisibility() == View.VISIBLE) {
                    delSmsMenu.setVisibility(View.GONE);
                    selAllSmsBox.setChecked(false);
                    positionSet.clear();
                    msgIds.clear();
                    myAdapter.isShow = false;
                    myAdapter.notifyDataSetChanged();
                }
                else{
                    // With no messages, delete mode is not entered.
                    if(listItem == null || listItem.size() == 0) {

                    }else{
                        delSmsMenu.setVisibility(View.VISIBLE);
                        myAdapter.isShow = true;
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        selAllSmsBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state. Both collections are cleared first so
                // earlier single picks are not added twice. For example, three rows with indexes
                // 7, 9 and 12 give positionSet {0,1,2} and msgIds ["7","9","12"].
                if(selAllSmsBox.isChecked()) {
                    positionSet.clear();
                    msgIds.clear();
                    synchronized(updateDataLockObject){
                        for(int index = 0; index < listItem.size(); ++index){
                            positionSet.add(index);
                            msgIds.add(String.valueOf(listItem.get(index).get("index")));
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                }
                else{
                    positionSet.clear();
                    msgIds.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

        delSmsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when positionSet is non-empty. The count in its message
                // comes from msgIds.
                if(positionSet.size() > 0) {
                    // 删除短信
                    Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
                            MsgActivity.this);
                    builder.setTitle(R.string.flow_clean)
                            .setMessage("确定删除这" + msgIds.size() + "条短信吗？")
                            .setButtonInverse()
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            delSmsMenu.setVisibility(View.GONE);
                                            selAllSmsBox.setChecked(false);
                                            positionSet.clear();
                                            msgIds.clear();
                                            myAdapter.isShow = false;
                                            myAdapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletion goes ahead only when both GlobalVar flags
                                            // are true. Otherwise a toast is shown and delete mode
                                            // is left with the selection cleared.
                                            if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
                                                deleMsg();
                                            } else {
                                                Toast.makeText(MsgActivity.this,
                                                        R.string.wifi_break_connect,
                                                        Toast.LENGTH_SHORT).show();
                                                delSmsMenu.setVisibility(View.GONE);
                                                selAllSmsBox.setChecked(false);
                                                myAdapter.isShow = false;
                                                myAdapter.notifyDataSetChanged();
                                                positionSet.clear();    // 清空
                                                msgIds.clear();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            }
        });

        msg_back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The selection is dropped, unread rows are marked read in the background, and the
                // activity closes.
                positionSet.clear();
                msgIds.clear();
                asyncSetAllSmsRead();
                MsgActivity.this.finish();
            }
        });
    }

    /** 删除短信 */
    private void deleMsg()
    {
        // msgIds is copied into an array before the selection is cleared at the end of this
        // method.
        String[] smsIdsArry = new String[msgIds.size()];
        msgIds.toArray(smsIdsArry);
        smsManager.deleteSms(smsIdsArry);
        myAdapter.isShow = false;  // 隐藏复选框
        myAdapter.notifyDataSetChanged();
        // The list is reloaded right away. The Action_Delete_Sms_Success broadcast also reloads it
        // when the device reports the result.
        updataSms();
        Log.i(TAG, "删除中listItem.size()" + listItem.size());
        delSmsMenu.setVisibility(View.GONE);
        selAllSmsBox.setChecked(false);
        msgIds.clear();
        positionSet.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getSms(){

        // Replacing the list under the lock keeps getView from binding rows while the list is
        // swapped.
        synchronized (updateDataLockObject){
            try{
                listItem = ShotMsg.getMsgs();
                Log.d(TAG, "listItem = " + listItem);
            }
            catch(Exception ex){
                // On any exception an empty list is used, so later size() calls do not fail on
                // null.
                listItem = new ArrayList<HashMap<String, Object>>();
                ex.printStackTrace();
            }
        }

        Log.d("dongxl", "sms:"+listItem);
    }

    /**
     * Unlike getSms, this also shows or hides the no-message tip and redraws the list.
     */
    private void updataSms(){
        synchronized(updateDataLockObject){
            listItem =ShotMsg.getMsgs();
            Log.i(TAG, "listItem.Size()" + listItem.size());
            if(listItem.size() > 0){

                noMsgTip.setVisibility(View.INVISIBLE);
            }
            else{
                noMsgTip.setVisibility(View.VISIBLE);
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Action_Check_Sms_Fail is accepted by the filter but does nothing.
            if (action.equals(GlobalVar.Action_Delete_Sms_Fail)) {
                Toast.makeText(getBaseContext(), "短信删除失败！", Toast.LENGTH_LONG).show();
            } else if (action.equals(GlobalVar.Action_Check_Sms_Fail)) {
            } else if(action.equals(GlobalVar.ViewPageAction)){
                // The value 99, which is also the default when the extra is missing, unregisters
                // this receiver. Any other value does nothing. The catch absorbs the error when it
                // is already unregistered.
                int Index = intent.getIntExtra(GlobalVar.ViewPageCommand, 99);
                switch (Index) {
                    case 99:
                        try{
                            unregisterReceiver(receiver);
                        }catch (Exception e){}
                        break;
                }
            }
            else if (action.equals(GlobalVar.Action_Get_Sms_Success)
                    || action.equals(GlobalVar.Action_Delete_Sms_Success)) {
                // All three success actions reload the list through updataSms.
                updataSms();
            } else if (action.equals(GlobalVar.Action_Check_Sms_Success)) {
                updataSms();
            }
        }
    };

    private void registerBrodercast() {
        // The filter lists exactly the six actions that onReceive tests.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.Action_Delete_Sms_Fail);
        filter.addAction(GlobalVar.Action_Delete_Sms_Success);
        filter.addAction(GlobalVar.Action_Check_Sms_Success);
        filter.addAction(GlobalVar.Action_Check_Sms_Fail);
        filter.addAction(GlobalVar.Action_Get_Sms_Success);
        filter.addAction(GlobalVar.ViewPageAction);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // umeng
        JPushInterface.resumePush(this);  //  极光推送
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics and push calls in onResume.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    /**
     * itemId is a row position. The text is read from listItem only when "复制" is pressed, so a
     * reload in the meantime changes which message that position refers to.
     */
    private void showDialog(String content, final int itemId){
        Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
        builder.setMessage(content);
        builder.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        builder.setTitle(R.string.warning);
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("复制",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String msgContent = listItem.get(itemId).get("msg").toString();
                        copy(msgContent, getBaseContext());
                        Toast.makeText(getBaseContext(), "文本已复制到剪贴板", Toast.LENGTH_LONG).show();
                    }
                });

        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 复制内容到剪贴板
     */
    @SuppressWarnings("deprecation")
    public void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    public View.OnClickListener contentListener = new View.OnClickListener() {
        // 短信内容区域点击操作
        @Override
        public void onClick(View v) {
            if(myAdapter.isShow == false){
                // getView sets each content view's id to its row position, so the id indexes
                // listItem directly.
                int id = v.getId();
                // Only a row whose status reads as "0" (unread) is marked read ("1") locally and sent
                // to checkSms; clicks on read rows just redraw. Clicks are ignored while the delete
                // checkboxes are shown.
                String smsStatesStr = String.valueOf(listItem.get(id).get("status"));
                if(smsStatesStr != null && smsStatesStr.equals("0")){
                    listItem.get(id).put("status", "1");
                    // Clearing img_read as well keeps the row map consistent with its new read
                    // status.
                    listItem.get(id).put("img_read", "");
                    Log.i(TAG, "点击listItem" + listItem.get(id).get("status"));
                    myAdapter.notifyDataSetChanged();
                    // The device is told by message index, not by row position.
                    smsManager.checkSms(String.valueOf(listItem.get(id).get("index")));
                }else{
                    myAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        // checkbox点击事件
        @Override
        public void onClick(View v) {
            // The checkbox id is the row position, and the stored value is that row's message
            // index.
            String msgId = String.valueOf(listItem.get(v.getId()).get("index"));
            // -1 means the index is not selected yet, so the click adds it. A second click on the
            // same row removes it. For example, ["7"] plus a click on index 9 gives ["7","9"], and
            // clicking 9 again gives ["7"]. Only real clicks reach this listener; setChecked calls
            // made in getView do not.
            int result = msgIds.indexOf(msgId);
            if(result == -1){
                msgIds.add(msgId);
                Log.i(TAG,"添加的msgId = " + msgId);
            }
            else{
                msgIds.remove(result);
                Log.i(TAG,"删除的位置是result " + result);
            }
        }
    };

    public OnLongClickListener textCopyListener = new OnLongClickListener(){
        // 短信内容复制
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            showDialog("您确定要复制这条短信吗？", id);
            // Consumed, so the long press does not also fire the row click.
            return true;
        }
    };

    CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This also fires when getView calls setChecked while the listener is attached.
            // Because the state comes from positionSet, adding or removing the same position
            // leaves the set unchanged.
            int id = buttonView.getId();
            if (isChecked) {
                positionSet.add(id);
                Log.i(TAG, "buttonView.getId() = " + buttonView.getId());
            } else {
                positionSet.remove(id);
            }
            // Keeps select-all in step with the rows. With three rows, checking the third after
            // the other two makes the set size 3, which equals the row count, so the box becomes
            // checked.
            if (positionSet.size() == listItem.size()) {
                selAllSmsBox.setChecked(true);
            } else {
                selAllSmsBox.setChecked(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The try/catch covers the receiver already having been unregistered by the
            // ViewPageAction 99 case.
            unregisterReceiver(receiver);
        }catch (Exception e){}
        mActivityManager.removeActivity(this);
    }

    private void asyncSetAllSmsRead(){
        // The network calls made by checkSms run off the UI thread. The static lock makes
        // overlapping runs wait for each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (setSmsReadLock) {
                    setAllSmsRead();
                }
            }
        }).start();
    }

    private void setAllSmsRead(){
        // Uses the same "0" means unread test as contentListener. Each unread row is set to "1"
        // and reported by its index. No redraw follows, because callers finish the activity.
        if(listItem != null && listItem.size() > 0){
            for(int i = 0; i < listItem.size(); ++i){
                String smsStatesStr = String.valueOf(listItem.get(i).get("status"));
                if(smsStatesStr != null && smsStatesStr.equals("0")){
                    listItem.get(i).put("status", "1");
                    Log.i(TAG, "点击listItem" + listItem.get(i).get("status"));
                    smsManager.checkSms(String.valueOf(listItem.get(i).get("index")));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写界面回退键事件
        int action = event.getAction();

        // In delete mode the back key only leaves delete mode. Otherwise it marks all rows read
        // and closes the activity. Returning true keeps the default back handling from also
        // running.
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if(delSmsMenu.getVisibility() == View.VISIBLE) {
                delSmsMenu.setVisibility(View.GONE);
                selAllSmsBox.setChecked(false);
                positionSet.clear();
                msgIds.clear();
                myAdapter.isShow = false;
                myAdapter.notifyDataSetChanged();
            }
            else{
                asyncSetAllSmsRead();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds listItem rows to msg_list views. isShow is toggled by the activity and controls
     * checkbox visibility. selectItem picks the highlighted row, and it starts at 0 so the first
     * row is highlighted until setSelectItem changes it.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public boolean isShow;
        private int selectItem = 0;

        public MyAdapter(Context context, boolean isShow){
            this.mInflater = LayoutInflater.from(context);
            this.isShow = isShow;
        }

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listItem.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // A row's id is its position, which is also the id given to its child views in
            // getView.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            Log.i(TAG, "convertView = " + convertView);
            synchronized (updateDataLockObject){
                // New views are inflated once, and their children are cached in a ViewHolder
                // stored as the tag. Recycled views reuse that holder.
                if(convertView == null){
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.msg_list, null);
                    holder.smsFrom = (TextView)convertView.findViewById(R.id.msg_from);
                    holder.smsTime = (TextView)convertView.findViewById(R.id.msg_time);
                    holder.smsContent = (TextView)convertView.findViewById(R.id.msg_content);
                    holder.smsStates = (ImageView)convertView.findViewById(R.id.msg_state);
                    holder.smsSelect = (CheckBox)convertView.findViewById(R.id.msg_select);

                    convertView.setTag(holder);
                }
                else{
                    holder = (ViewHolder)convertView.getTag();
                }

                if(isShow){
                    holder.smsSelect.setVisibility(View.VISIBLE);
                }
                else{
                    // INVISIBLE keeps the checkbox's space, so rows keep the same layout in and
                    // out of delete mode.
                    holder.smsSelect.setVisibility(View.INVISIBLE);
                }

                // status is turned into a string before the "0" test, so a null becomes "null" and
                // the row shows as read.
                String smsStatesStr = String.valueOf(String.valueOf(listItem.get(position).get("status")));
                if(smsStatesStr.equals("0")){  // 未读为0
                    holder.smsStates.setVisibility(View.VISIBLE);
                }
                else{
                    holder.smsStates.setVisibility(View.INVISIBLE);
                }

                Log.i(TAG, "number" + listItem.get(position).get("number"));
                holder.smsFrom.setText(String.valueOf(listItem.get(position).get("number")));
                holder.smsTime.setText(String.valueOf(listItem.get(position).get("time")));
                holder.smsContent.setText(String.valueOf(listItem.get(position).get("msg")));

                // Listeners and ids are set again on every bind, because a recycled view may now
                // show a different position.
                holder.smsContent.setOnClickListener(contentListener);
                holder.smsContent.setOnLongClickListener(textCopyListener);
                holder.smsContent.setId(position);

                holder.smsSelect.setId(position);
                holder.smsSelect.setOnCheckedChangeListener(checkListener);
                holder.smsSelect.setOnClickListener(clickListener);

                // This comes after the listener is attached, so checkListener runs here and
                // re-syncs the select-all box.
                if(positionSet.contains(position)){
                    holder.smsSelect.setChecked(true);
                }
                else{
                    holder.smsSelect.setChecked(false);
                }

                if(position == selectItem){
                    // The selected row gets a translucent white background (alpha 70 of 255).
                    // Every other row is fully transparent, which clears any highlight left on a
                    // recycled view.
                    convertView.setBackgroundColor(Color.argb(70, 255, 255, 255));  // 初始化颜色
                }
                else{
                    convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
            }
            return convertView;
        }

        // 由于每次一个item被被选中都会通知基础适配器更改数据，这里需要用一个变量来标记当前列表项正被选中
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }

    /**
     * Caches the five child views of one row so getView skips repeated findViewById calls.
     */
    static class ViewHolder{
        TextView smsFrom;
        TextView smsTime;
        TextView smsContent;
        ImageView smsStates;
        CheckBox smsSelect;
    }
}
