/*
 * Shows the home screen for a connected hotspot device: operator name, signal, battery,
 * connected-device count, unread SMS count and an hourglass that draws the remaining data
 * allowance. onCreate binds the views, registers one broadcast receiver and draws the screen once.
 * After that, the receiver redraws everything or only the SMS badge as broadcasts arrive, and
 * closes the power-off wait dialog when the result comes back. Button taps go through onClicked,
 * which opens the matching screen only while GlobalVar reports a saved Wi-Fi network on the
 * device. The allowance area and the low-data warning open the settings and payment screens.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.BatteryActivity;
import com.rallevia.wifihotspot2.activity.BlackListActivity;
import com.rallevia.wifihotspot2.activity.HomeActivity;
import com.rallevia.wifihotspot2.activity.HotInfoDetailsActivity;
import com.rallevia.wifihotspot2.activity.MonthFluxStatisticsActivity;
import com.rallevia.wifihotspot2.activity.MsgActivity;
import com.rallevia.wifihotspot2.activity.NewBlackListActivity;
import com.rallevia.wifihotspot2.activity.NewSettingActivity;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.middleControl.FluxMonitorService;
import com.rallevia.wifihotspot2.middleControl.WiFiHotManager;
import com.rallevia.wifihotspot2.module.mifimanager.Battery;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Acts as its own click and touch listener, but those two callbacks only handle part_two_layout;
 * the other buttons are dispatched through onClicked.
 */
public class FactoryHomeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Created in initReceiver and registered in registerReceiver; onCreate calls the two in that
     * order so registration gets a non-null receiver.
     */
    private BroadcastReceiver receiver = null;
    private ImageView signal_img, shangliuliang, xialiuliang, shaxia, shaxian;
    private Button battery_btn, shutdown_btn, sms_btn, phoneDeviceNum, menuBtn;
    private TextView tip_tv, flow_warming, td_nouse_text;
    private TextView td_use, td_nouse, td_use_text, MiFi_Name;
    private LinearLayout liuliang_layout, liuliang_wenzi_layout, part_one_layout, part_two_layout, hourglass_layout,
            liuliang_touch_layout;
    private int duration = 2000;
    /**
     * Display height in pixels, read once in onCreate; the hourglass sand area uses 15% of it,
     * shared between the upper and lower images.
     */
    int totalHeight = 0;
    /**
     * Shown while a power-off request is pending and closed by the receiver on the success or
     * failure broadcast.
     */
    private CustomWaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findview must run before updateView, and totalHeight must be set before it, because
        // updateView writes to the bound views and sizes the sand images from totalHeight.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_home);
        findview();
        initReceiver();
        registerReceiver();
        totalHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        updateView();
        waitDialog = new CustomWaitDialog(this);
        new FuncSupport(this);
        // The flux monitor service is started only when the lock-screen switch is on.
        if (Macro_Support.Lock_Screen_Switch) {
            Hojy_Intent.startService(FactoryHomeActivity.this, FluxMonitorService.class);
        }
    }

    /**
     * Dispatches taps by view id. Each case first requires both GlobalVar.isWiFiNetSave and
     * GlobalVar.isMiFi; otherwise it shows a toast and opens nothing.
     */
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.shutdown_btn:
                if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
                    Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Devices without power-off support get a toast instead of the confirmation
                // dialog.
                if (FuncSupport.supportPoweroff) {
                    Hojy_CustomDialog.Builder poweroff_builder = new Hojy_CustomDialog.Builder(this);
                    poweroff_builder.setMessage(R.string.device_manager_dialog_poweroff);
                    poweroff_builder.setTitle(R.string.device_manager_poweroff);
                    poweroff_builder.setButtonInverse();
                    poweroff_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    poweroff_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The wait dialog stays open after the request is sent; only the
                            // Action_SetPoweroffSuccess or Action_SetPoweroffFail broadcast closes
                            // it.
                            dialog.dismiss();
                            // 友盟统计------
                            MobclickAgent.onEvent(FactoryHomeActivity.this, "shutdown_device");
                            // -----
                            // 日志------
                            ActionLog.log(FactoryHomeActivity.this, 22);
                            // ------
                            WiFiHotManager mWifiHotManager = new WiFiHotManager(FactoryHomeActivity.this);
                            waitDialog.setContent(R.string.device_manager_poweroff);
                            waitDialog.show();
                            mWifiHotManager.SendPoweroffRequest();
                        }
                    });
                    poweroff_builder.create().show();
                } else {
                    Toast.makeText(this, R.string.device_manager_sv_not_support, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.phoneDeviceNum:
                if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
                    Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 友盟统计------
                MobclickAgent.onEvent(this, "hot_info");
                // -----
                // 日志------
                ActionLog.log(this, 3);
                // ------
                String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", this);
                Log.i("phoneDeviceNum", "Macro_Blacklist" + Macro_Support.Macro_Blacklist + " supportSdk=" + supportSdk
                        + " black_list=" + FuncSupport.black_list);
                // Picks the device-list screen. With the blacklist macro and
                // FuncSupport.black_list both on, a stored supportSdk of "2" opens
                // NewBlackListActivity and any other value opens BlackListActivity. In every other
                // case the code falls through to HotInfoDetailsActivity.
                if (Macro_Support.Macro_Blacklist) {
                    if (supportSdk.equals("2")) {
                        if (FuncSupport.black_list) {
                            Hojy_Intent.startIntent(this, NewBlackListActivity.class);
                            return;
                        }
                    } else {
                        if (FuncSupport.black_list) {
                            Hojy_Intent.startIntent(this, BlackListActivity.class);
                            return;
                        }
                    }
                }
                Hojy_Intent.startIntent(this, HotInfoDetailsActivity.class);
                break;
            case R.id.battery_btn:
                if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
                    Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 友盟统计------
                MobclickAgent.onEvent(this, "battery");
                // -----
                // 日志------
                ActionLog.log(this, 4);
                // ------
                Hojy_Intent.startIntent(this, BatteryActivity.class);
                break;
            case R.id.sms_btn:
                if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
                    Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                Hojy_Intent.startIntent(this, MsgActivity.class);
                break;
            case R.id.monthflux_btn:
                if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
                    Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                Hojy_Intent.startIntent(this, MonthFluxStatisticsActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Binds each widget the rest of the class uses; updateView and updateSms assume these fields
     * are already set.
     */
    private void findview() {

        flow_warming = (TextView) findViewById(R.id.flow_warming);

        signal_img = (ImageView) findViewById(R.id.signal_img);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        battery_btn = (Button) findViewById(R.id.battery_btn);
        shutdown_btn = (Button) findViewById(R.id.shutdown_btn);
        sms_btn = (Button) findViewById(R.id.sms_btn);
        // 流量信息view
        td_use = (TextView) findViewById(R.id.td_use);
        td_nouse = (TextView) findViewById(R.id.td_nouse);
        td_nouse_text = (TextView) findViewById(R.id.td_nouse_text);
        shangliuliang = (ImageView) findViewById(R.id.shangliuliang);
        xialiuliang = (ImageView) findViewById(R.id.xialiuliang);
        phoneDeviceNum = (Button) findViewById(R.id.phoneDeviceNum);

        shaxian = (ImageView) findViewById(R.id.shaxian);
        shaxia = (ImageView) findViewById(R.id.shaxia);
        MiFi_Name = (TextView) findViewById(R.id.mifi_name);
        hourglass_layout = (LinearLayout) findViewById(R.id.hourglass_bg_layout);
        liuliang_wenzi_layout = (LinearLayout) findViewById(R.id.liuliang_wenzi_layout);
        part_two_layout = (LinearLayout) findViewById(R.id.part_two_layout);
        part_one_layout = (LinearLayout) findViewById(R.id.part_one_layout);
        td_use_text = (TextView) findViewById(R.id.td_use_text);
        liuliang_layout = (LinearLayout) findViewById(R.id.liuliang_layout);
        menuBtn = (Button) findViewById(R.id.home_menu);
        // The menu button is wired here rather than through onClicked, and hands the anchor view
        // to HomeActivity's shared menu.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.showMenu(FactoryHomeActivity.this, v);
            }
        });
    }

    /**
     * 广播配置部分
     */
    private void registerReceiver() {
        // The receiver listens for seven actions: screen refresh, page commands, three SMS changes
        // that only refresh the badge, and the two power-off results.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.Action_Home);
        filter.addAction(GlobalVar.ViewPageAction);
        filter.addAction(GlobalVar.Action_Check_Sms_Success);
        filter.addAction(GlobalVar.Action_Delete_Sms_Success);
        filter.addAction(GlobalVar.Action_Get_Sms_Success);
        filter.addAction(GlobalVar.Action_SetPoweroffSuccess);
        filter.addAction(GlobalVar.Action_SetPoweroffFail);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The 99 command may have unregistered the receiver already; that failure is only logged.
        try {
            // The receiver is registered in onCreate, so it is unregistered here to match the
            // Activity lifecycle.
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            Log.d("FactoryHomeActivity", "onDestroy ex=" + ex.toString());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        // Runs on the main thread, so it updates views directly. The branches are exclusive, and
        // an action that matches none of them is ignored.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(GlobalVar.Action_Home)) {
                    updateView();
                } else if (action.equals(GlobalVar.ViewPageAction)) {
                    // A ViewPageAction without the ViewPageCommand extra defaults to 99 and is
                    // treated as the close command. Command 0 redraws the screen, and any other
                    // value does nothing.
                    int Index = intent.getIntExtra(GlobalVar.ViewPageCommand, 99);
                    switch (Index) {
                        case 0:
                            updateView();
                            break;
                        case 99:
                            try {
                                // Unregisters before finishing, which is why onDestroy has to
                                // tolerate a receiver that is already gone.
                                unregisterReceiver(receiver);
                            } catch (Exception ex) {
                                Log.d("FactoryHomeActivity", "ex=" + ex.toString());
                            }
                            finish();
                            break;
                    }
                } else if (intent.getAction().equals(GlobalVar.Action_Check_Sms_Success)
                        || intent.getAction().equals(GlobalVar.Action_Delete_Sms_Success)
                        || intent.getAction().equals(GlobalVar.Action_Get_Sms_Success)) {
                    updateSms();
                } else if (intent.getAction().equals(GlobalVar.Action_SetPoweroffSuccess)) {
                    waitDialog.close();
                    Toast.makeText(FactoryHomeActivity.this, R.string.device_manager_poweroff_success, Toast.LENGTH_SHORT)
                            .show();
                } else if (intent.getAction().equals(GlobalVar.Action_SetPoweroffFail)) {
                    waitDialog.close();
                    Toast.makeText(FactoryHomeActivity.this, R.string.device_manager_sendrequest_fail,
                            Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel: at density 2.0, 3 dp gives 3*2+0.5 =
     * 6.5, truncated to 6 px.
     */
    public static int dipTopx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the unread count from the default SqliteHelper. Zero unread messages, or no helper,
     * shows the empty no-SMS background. Any exception is swallowed and leaves the button as it
     * was.
     */
    private void updateSms() {

        try {
            SqliteHelper sqlManager = SqliteHelper.getDefaultManager();
            if (sqlManager != null) {
                int unreadSize = sqlManager.sizeOfNotReadMessages();
                if (unreadSize == 0) {
                    sms_btn.setText("");
                    sms_btn.setBackgroundResource(R.drawable.btn_home_nosms);
                } else {
                    // Counts of 10 or more use a 6 dp right padding instead of 9 dp, so the wider
                    // two-digit number stays inside the badge.
                    if (Integer.valueOf(unreadSize) >= 10) {
                        int iUpPx = dipTopx(FactoryHomeActivity.this, 3);
                        int iRightPx = dipTopx(FactoryHomeActivity.this, 6);
                        sms_btn.setPadding(0, iUpPx, iRightPx, 0);

                    } else {
                        int iUpPx = dipTopx(FactoryHomeActivity.this, 3);
                        int iRightPx = dipTopx(FactoryHomeActivity.this, 9);
                        sms_btn.setPadding(0, iUpPx, iRightPx, 0);

                    }
                    sms_btn.setText(String.valueOf(unreadSize));
                    sms_btn.setBackgroundResource(R.drawable.btn_home_sms);
                }
            } else {
                sms_btn.setText("");
                sms_btn.setBackgroundResource(R.drawable.btn_home_nosms);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 更新界面内容
     */
    private void updateView() {
        // Redraws every indicator from stored state; it is called from onCreate and again on each
        // Action_Home broadcast or ViewPageAction command 0.
        updateSms();
        tip_tv.setText(ConnectInfo.getISPname(this));
        signal_img.setImageResource(ConnectInfo.getRssi(this));
        battery_btn.setBackgroundResource(Battery.getbattery(this));
        battery_btn.setText(Battery.getbatteryNum(this) + "%");
        MiFi_Name.setText(SharedPreferencesTool.readStrConfig("mifi_ssid", this));
        // TD流量使用部分
        Map<String, Object> TDdata = FlowRelative.getTDdata(this);
        hourglass_layout.setBackgroundResource(R.drawable.hourglass_bg_on);
        liuliang_wenzi_layout.setVisibility(LinearLayout.VISIBLE);
        liuliang_layout.setVisibility(LinearLayout.VISIBLE);
        hourglass_layout.setClickable(false);
        td_use.setText(TDdata.get("TD_use").toString());
        td_nouse.setText(TDdata.get("TD_nouse").toString());
        // When IsTDOut is "true", the remaining-data label and value turn red; otherwise both use
        // the normal content color.
        if (TDdata.get("IsTDOut").toString().equals("true")) {
            td_nouse_text.setText("超出");
            td_nouse_text.setTextColor(0xFFFF0000);
            td_nouse.setTextColor(0xFFFF0000);
        } else {
            td_nouse_text.setText("剩余");
            td_nouse_text.setTextColor(getResources().getColor(R.color.activity_td_content_color));
            td_nouse.setTextColor(getResources().getColor(R.color.activity_td_content_color));
        }

        String phoneNum = SharedPreferencesTool.readStrConfig("RGW/device_management/known_devices_list/mac", this);
        // An empty stored device count is shown as "0".
        if (phoneNum.equals("")) {
            phoneNum = "0";
        }
        phoneDeviceNum.setText(phoneNum);
        // 沙漏上半部分高度按剩余比例的0.6次方缩放
        double nouse = Math.pow(Float.valueOf(TDdata.get("sha_nouse").toString()), 0.6);
        // Example with totalHeight 1920 and sha_nouse 0.5: 0.5^0.6 ≈ 0.6598 and 1920*0.15 = 288,
        // so the upper sand is 190 px.
        int hei = (int) (totalHeight * 0.15 * nouse);
        if (TDdata.get("IsTDOut").toString().equals("true")) {
            // Once the allowance is exceeded, the upper sand is emptied whatever the ratio gave.
            hei = 0;
        }
        if (hei >= 0) {// 如果计算得到的高度还有剩余
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shangliuliang.getLayoutParams();
            params.height = hei;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            shangliuliang.setLayoutParams(params);
            // xialiuliang
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) xialiuliang.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The lower image takes what is left of the same 15% block, so both heights add up to
            // it: 288 - 190 = 98 px in the example above.
            params1.height = (int) (totalHeight * 0.15 - hei);
            params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            xialiuliang.setLayoutParams(params1);
            // 强制重绘
            shangliuliang.postInvalidate();
            xialiuliang.postInvalidate();
            shaxia.postInvalidate();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shangliuliang.getLayoutParams();
            params.height = (int) (totalHeight * 0.15);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            shangliuliang.setLayoutParams(params);
            // xialiuliang
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) xialiuliang.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.height = 5;
            params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            xialiuliang.setLayoutParams(params1);
            // 强制重绘
            shangliuliang.postInvalidate();
            xialiuliang.postInvalidate();
            shaxia.postInvalidate();
        }
        // At height 0 both sand-stream images are hidden. At 30 px or more they are shown. Heights
        // from 1 to 29 px leave their visibility as the previous call set it.
        if (hei == 0) {
            shaxian.setVisibility(View.GONE);
            shaxia.setVisibility(View.GONE);
        } else if (hei >= 30 || hei <= 0) {
            shaxian.setVisibility(View.VISIBLE);
            shaxia.setVisibility(View.VISIBLE);
            shaxia.setBackgroundResource(R.drawable.sha_xia);
        }

        // 流量支付的部分
        if (TDdata.get("payment_package").toString().equals("0")) {// 需要进行流量选择
            hourglass_layout.setBackgroundResource(R.drawable.hourglass_bg_on_style);
            liuliang_layout.setVisibility(LinearLayout.INVISIBLE);
            part_one_layout.setVisibility(View.INVISIBLE);
            td_use_text.setText("");
            td_use.setText("");
            part_two_layout.setClickable(true);
            part_two_layout.setOnClickListener(this);
            part_two_layout.setOnTouchListener(this);

        } else {
            part_two_layout.setClickable(false);
            part_one_layout.setVisibility(View.VISIBLE);
            liuliang_layout.setVisibility(LinearLayout.VISIBLE);
            td_use_text.setText("已用");
        }
        // 判断流量提示
        FlowRelative flowRelative = new FlowRelative(this);
        long used = flowRelative.getRxTxAll();
        // The monthly package is scaled by 1024*1024 before it is compared with the value returned
        // by getRxTxAll.
        long all = flowRelative.getMonthPackage() * 1024L * 1024L;
        int now = 0;
        // A package of 0 counts as 0% used, which avoids dividing by zero and hides the warning.
        if (all == 0)
            now = 0;
        else
            now = (int) (used * 100 / all);

        // Exactly 90% shows no warning; 91 to 99 shows the low-data text and 100 or more shows the
        // used-up text.
        if (now > 90 && now < 100) {
            setFlowWarming("流量已不多，请及时充值流量");
        } else if (now >= 100) {
            setFlowWarming("流量已用完，请及时充值流量");
        } else {
            flow_warming.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the warning text with a tappable link that opens FactoryPayInfoActivity. The text must
     * be at least four characters long, because the span starts at length minus 4.
     */
    private void setFlowWarming(CharSequence text) {
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                Hojy_Intent.startIntent(FactoryHomeActivity.this, FactoryPayInfoActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link color and underline are set on the paint each time the span draws, so
                // the link looks the same in every state.
                ds.setColor(0xFF15CEA5);
                ds.setUnderlineText(true);
            }

        };
        // 最后四个字作为可点击的链接
        ss.setSpan(clickableSpan, ss.length() - 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same color is used for the tap highlight so a pressed link does not flash a
        // different color.
        flow_warming.setHighlightColor(0xFF15CEA5);
        flow_warming.setText(ss);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps inside the TextView.
        flow_warming.setMovementMethod(LinkMovementMethod.getInstance());
        flow_warming.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.part_two_layout:
                // Sets a global flag before opening the settings screen, so that screen can read
                // it after it starts.
                GlobalVar.isFlowBackBtnShow = true;
                Hojy_Intent.startIntent(FactoryHomeActivity.this, NewSettingActivity.class);
                break;
        }
    }

    /**
     * Mirrors the touch on part_two_layout as a pressed state on the hourglass background: pressed
     * on down, cleared on up or when the finger leaves the view's bounds.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.part_two_layout:
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (action == MotionEvent.ACTION_DOWN) {
                    hourglass_layout.setPressed(true);
                } else if (action == MotionEvent.ACTION_UP
                        || x > v.getWidth() || x < 0 || y > v.getHeight() || y < 0) {
                    // 抬起或移出区域时取消按下效果
                    hourglass_layout.setPressed(false);
                }
        }
        // Returning false leaves the touch unconsumed, so part_two_layout still gets its click and
        // onClick runs.
        return false;
    }

}
