/*
 * Shows the phone's remaining or used mobile data at the top of the screen and a list of past
 * calibration records below it, and lets the user start a manual SMS-based flow query by pulling
 * down. Records are read from FlowCalibrateDb on a worker thread under sysnQueryLock; the worker
 * then posts GET_FLOW_DATA_END so the handler refreshes the top text and the adapter on the main
 * thread. When a calibration ends, a broadcast arrives and flowCalibrateResultProcess shows a
 * message in a lazily created overlay TextView. recoveryMainView then hides the overlay, unlocks
 * the controls and redraws the top text, either at once or through a delayed RECOVERY_MAIN_VIEW
 * message. Each onResume replays an entrance animation whose second stage rebuilds the adapter and
 * reloads the data so the rows fade in.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FlowCalibrateDb;
import com.rallevia.wifihotspot2.data.FlowCalibrateDb.FlowCalibrateInfo;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_AnimationFactory;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate.CalibrateResult;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate.FluxDeatails;
import com.rallevia.wifihotspot2.views.PullDownView;
import com.rallevia.wifihotspot2.views.PullDownView.PullDownUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyFlowActivity extends Activity
{
    /**
     * Also used as the log tag of every message here except the "flowtrace" ones.
     */
    private final String TAG = "SmsFlowCalibrate";
    /**
     * Passed as arg1 to recoveryMainView; only SUCCESS (1) makes it insert the current record at
     * the top of the list, and FAIL (0) leaves the list as it is.
     */
    private final static int
    SUCCESS = 1,
    FAIL = 0;

    /** 消息定义 */
    private final static int
    RECOVERY_MAIN_VIEW = 1,
    PULL_DOWN_UPDATE = 2,
    GET_FLOW_DATA_END = 0;

    /**
     * Built in secAnimation, and the same instance is started on all four text views of every row
     * bound while isGradientItem is true.
     */
    AnimationSet gradientAnimationSet;
    /**
     * True from secAnimation until a Timer clears it 500 ms later, on the timer's own thread;
     * binData reads it to choose between fading a row in and clearing its animation.
     */
    private boolean isGradientItem;
    private RelativeLayout topFlowLayout;
    private PullDownView pullDownView;
    private Button queryFlowBtn, rechageFlowBtn;
    private ListView flowListView;
    /**
     * Always reach the overlay through getQueryingPromptViewId, which creates it on first use;
     * this field stays null until then.
     */
    private TextView queryingPromptText = null,
            flowValue;
    private FlowCalibrateDb flowCalibrateDbManager = null;
    /**
     * Replaced as a whole by the worker in getFlowData under sysnQueryLock and read on the main
     * thread; the element at index 0 is treated as the newest record.
     */
    private List<FlowCalibrateInfo> flowCalibrateInfoList = null;
    /**
     * Null means the next setFlowListViewAdapter builds a new adapter and attaches it;
     * secAnimation sets it to null to force that rebuild.
     */
    private MyAdapter flowListViewAdapter = null;
    /** 字符串资源 */
    private String restFlowStr,//剩余流量
            usedFlowStr,//已使用流量
            queryTimeStr,
            noFlowInfoStr;//没有流量信息

    private ImageView noFlowRecordImageView;

    /**
     * One Toast is kept so that repeated messages replace its text instead of queueing new toasts.
     */
    private Toast toast = null;
    private SmsFlowCalibrate smsFlowCalibrate = null;
    /**
     * Guards the assignment of flowCalibrateInfoList and the adapter's creation or refill from it,
     * so the adapter never copies a half-set list reference.
     */
    private Object sysnQueryLock = new Object();//同步流量查询所用

    /**
     * Takes a pooled Message from the handler and queues it, so worker threads can hand work to
     * the main thread.
     */
    private void sendHandlerMessage(int what)
    {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.sendToTarget();
    }

    /**
     * The arg1 form carries SUCCESS or FAIL for RECOVERY_MAIN_VIEW.
     */
    private void sendHandlerMessage(int what, int arg1)
    {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.sendToTarget();
    }

    /**
     * Listens for the calibration-finished notice and the page-switch command; the receiver is
     * unregistered both in activitySwitchProcess and in onDestroy.
     */
    private void registerBrodercast()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalVar.Action_flow_calibrate_notify);
        intentFilter.addAction(GlobalVar.ViewPageAction);

        registerReceiver(receiver, intentFilter);
    }

    /**
     * Order matters: initValue creates smsFlowCalibrate and loads the strings, and findId binds
     * the views, and initDisplay needs both; the receiver is registered before the first display
     * and data load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//禁止横竖屏切换
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示应用程序名称栏
        setContentView(R.layout.my_flow);

        initValue();
        findId();
        registerBrodercast();

        initDisplay();
        getFlowData();//列表
    }

    /**
     * Empties the adapter's rows and refreshes the list; it does nothing when no adapter exists
     * yet.
     */
    public void initAnimation()
    {
        if(flowListViewAdapter != null) flowListViewAdapter.clearData();
    }

    /**
     * First stage of the entrance: the top layout slides down from 400 px above its place over 250
     * ms after a 100 ms delay. While it moves, the top background is transparent, the pull view is
     * white and both buttons are hidden.
     */
    public void startAnimation()
    {
        Log.i(TAG, "start Anima");

    	TranslateAnimation blueBarAnimation = new TranslateAnimation(0, 0, -400, 0);
    	blueBarAnimation.setAnimationListener(new AnimationListener() {
    		@Override
    		public void onAnimationStart(Animation animation) {
                topFlowLayout.setBackgroundResource(R.drawable.flow_calibrate_bg_transparent);
                pullDownView.setBackgroundColor(0xffffffff);
                queryFlowBtn.setVisibility(View.INVISIBLE);
                rechageFlowBtn.setVisibility(View.INVISIBLE);
    		}

    		@Override
    		public void onAnimationRepeat(Animation animation) { }

    		@Override
    		public void onAnimationEnd(Animation animation) {
                // Restores the normal top background and makes the pull view transparent again
                // before the second stage starts.
                topFlowLayout.setBackgroundResource(R.drawable.flow_calibrate_bg);
                pullDownView.setBackgroundColor(0x00000000);
    			// A zero delay still defers secAnimation to a later turn of the main loop, after
    			// this end callback has returned.
    			handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					secAnimation();
    				}
    			}, 0);
    		}
    	});
        blueBarAnimation.setDuration(250);
        blueBarAnimation.setStartOffset(100);
    	topFlowLayout.startAnimation(blueBarAnimation);
    }

    private void secAnimation()
    {
        // Second stage: a 600 ms directional fade with a strong decelerate curve is prepared for
        // the rows.
        gradientAnimationSet = Hojy_AnimationFactory.getDirctionFadeIn(0.0f, 10.0f, 600);
        gradientAnimationSet.setInterpolator(new DecelerateInterpolator(8.0f));
        isGradientItem = true;
        // Dropping the adapter makes the coming GET_FLOW_DATA_END build a fresh one, so every
        // visible row is bound again while isGradientItem is true and fades in.
        flowListViewAdapter = null;
        getFlowData();
        // After 500 ms, rows bound later, for example while scrolling, appear without the fade.
        new Timer().schedule(new TimerTask(){
            @Override
            public void run() {
                isGradientItem = false;
            }

        }, 500);

        queryFlowBtn.setVisibility(View.VISIBLE);
        // The recharge button is shown and bounces only when Macro_Support.Flow_Recharge_ is set;
        // otherwise it stays invisible but keeps its space.
        if (Macro_Support.Flow_Recharge_)
        {
            rechageFlowBtn.setVisibility(View.VISIBLE);
            rechageFlowBtn.startAnimation(Hojy_AnimationFactory.getBounceAnimation(1.1f, 130, 30));
        }
        else
        {
            rechageFlowBtn.setVisibility(View.INVISIBLE);
        }
        // The query button bounces 120 ms after the recharge button, so the two start one after
        // the other.
        AnimationSet test = Hojy_AnimationFactory.getBounceAnimation(1.1f, 130, 30);
        test.setStartOffset(120);
        queryFlowBtn.startAnimation(test);
    }

    @Override
    protected void onDestroy()
    {
        // unregisterReceiver throws if the receiver was already removed by activitySwitchProcess;
        // the catch absorbs that so super.onDestroy still runs.
        try
        {
            unregisterReceiver(receiver);
        }
        catch(Exception e)
        {

        }

        super.onDestroy();
    }

    private void findId()
    {
        flowListView = (ListView) findViewById(R.id.flow_listView);
        topFlowLayout = (RelativeLayout)findViewById(R.id.top_flow_layout);
        queryFlowBtn = (Button)findViewById(R.id.query_flow_btn);
        flowValue = (TextView)findViewById(R.id.flow_value);
        rechageFlowBtn = (Button)findViewById(R.id.recharge_flow_btn);
        noFlowRecordImageView = (ImageView)findViewById(R.id.flow_noRecordTip);
        pullDownView = (PullDownView)findViewById(R.id.pull_down_view);
        // The pull-down gesture only posts PULL_DOWN_UPDATE, so queryFlow runs on the main thread
        // through the handler.
        pullDownView.setUpdateListener(pullDownUpdateListener);

        // Sets the recharge button's first visibility here, before the entrance animation repeats
        // the same check.
        if (Macro_Support.Flow_Recharge_)
        {
            rechageFlowBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            rechageFlowBtn.setVisibility(View.INVISIBLE);
        }
    }

    private PullDownUpdateListener pullDownUpdateListener = new PullDownUpdateListener()
    {
        @Override
        public void onUpdate()
        {
            sendHandlerMessage(PULL_DOWN_UPDATE);
        }
    };

    private void initValue()
    {
        // The database manager and the strings are needed by the display methods, so this runs
        // before findId and initDisplay.
        flowCalibrateDbManager = FlowCalibrateDb.getFlowCalibrateDbManager();

        /** 初始化字符串 */
        restFlowStr = getResources().getString(R.string.rest_flow);//剩余流量
        usedFlowStr = getResources().getString(R.string.used_flow);//已使用流量
        queryTimeStr = getResources().getString(R.string.flow_check_time);
        noFlowInfoStr = getResources().getString(R.string.no_flow_info);//没有流量信息
        smsFlowCalibrate = new SmsFlowCalibrate(this);
        // Arms the daily 08:00 automatic calibration; its receiver re-arms it each day.
        if (Macro_Support.Flow_Calibration)
        {
            smsFlowCalibrate.flowCalibrateInit();
        }
    }

    /**
     * Sets the top text before any records load. During a running manual query it locks pull-down
     * and both buttons and shows the querying overlay. Otherwise, an UNKOWN result shows only the
     * no-info text at 22 sp; any other result shows the initing label above the no-info line.
     */
    private void initDisplay()
    {
        CalibrateResult resultInfo = smsFlowCalibrate.getCurrentCalibrateResult();
        if (smsFlowCalibrate.isCurrentManualCalibrate())//正在执行手动流量查询
        {
            Log.d(TAG, "manual querying");
            getQueryingPromptViewId().setVisibility(View.VISIBLE);
            pullDownView.setAblePullDown(false);
            queryFlowBtn.setClickable(false);
            rechageFlowBtn.setClickable(false);

            getQueryingPromptViewId().setText(R.string.querying_flow);
        }
        else
        {
            if (resultInfo.result == SmsFlowCalibrate.CALIBRATE_RESULT_UNKOWN)
            {
                displayTopFlowText(true, null, noFlowInfoStr, null);
            }
            else
            {
                displayTopFlowText(false, getResources().getString(R.string.initing),
                        noFlowInfoStr + "\n", "");
            }
        }
    }

    /**
     * Each call starts a new thread that reads all records and swaps in the new list;
     * GET_FLOW_DATA_END then applies it on the main thread.
     */
    private void getFlowData()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                synchronized(sysnQueryLock)
                {
                    flowCalibrateInfoList = flowCalibrateDbManager.getData();
                }
                sendHandlerMessage(GET_FLOW_DATA_END);
            }
        }.start();
    }

    @Override
    protected void onResume()
    {
        // The entrance animation runs on every resume, so each return to this screen reloads the
        // list through secAnimation.
        startAnimation();
        super.onResume();

        // JPushInterface.onResume is paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        JPushInterface.onPause(this);
    }

    /**
     * Created while the activity is constructed on the main thread, so every message below is
     * handled on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_FLOW_DATA_END:
                {
                    // The top text is refreshed before the adapter so both use the list the worker
                    // just stored.
                    updateTopFlowDisplay();
        		    setFlowListViewAdapter();
                }
                break;

                case PULL_DOWN_UPDATE:
                {
                	queryFlow();
                }
                break;

                case RECOVERY_MAIN_VIEW:
                {
                    recoveryMainView(msg.arg1);
                }
                break;

            }
        }
    };

    /**
     * Sends the calibration-finished notice to flowCalibrateResultProcess and the page-switch
     * command to activitySwitchProcess; other actions are only logged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            if(action.equals(GlobalVar.Action_flow_calibrate_notify))
            {
                flowCalibrateResultProcess();
            }
            else if(action.equals(GlobalVar.ViewPageAction))
            {
         	   activitySwitchProcess(intent);
            }
        }
    };

    private void activitySwitchProcess(Intent intent)
    {
        // A missing command extra defaults to 99, so an intent without it also closes this screen.
        int cmd = intent.getIntExtra(GlobalVar.ViewPageCommand, 99);
        switch(cmd)
        {
            case 99:
                // The receiver is removed before finish so that no further broadcast reaches a
                // closing activity; onDestroy later ignores the second removal.
                try
                {
                    unregisterReceiver(receiver);
                }
                catch(Exception e)
                {

                }
                finish();
                break;
        }
    }

    /**
     * Handles the broadcast sent when a calibrate ends. For a manual success and for every failure
     * the message stays up for 3 s, then recoveryMainView restores the screen. An automatic
     * success restores it at once. CALIBRATE_BOSSSYSTEM_SET_FAIL only changes the message and
     * leaves the overlay up, waiting for a later broadcast.
     */
    private void flowCalibrateResultProcess()
    {
        // The outcome is read from smsFlowCalibrate; the broadcast carries no data of its own.
        CalibrateResult resultInfo = smsFlowCalibrate.getCurrentCalibrateResult();
        Log.d(TAG, "resultInfo result=" + resultInfo.result + " isManual=" + resultInfo.isManual);

        switch (resultInfo.result)
        {
            case SmsFlowCalibrate.CALIBRATE_RESULT_SUCCESS:
            {
                // isManual above 0 marks a query the user started. Only that case shows the
                // success message first; an automatic success redraws at once.
                if (resultInfo.isManual > 0)
                {
                	getQueryingPromptViewId().setText(R.string.calibrate_success_prompt);
                    recoveryMainView(3000, SUCCESS);
                }
                else
                {
                    recoveryMainView(SUCCESS);
                }
            }
            break;

            case SmsFlowCalibrate.CALIBRATE_RESULT_TIMEOUT://通知未返回
            {
            	getQueryingPromptViewId().setText(R.string.calibrate_timout_prompt);
                recoveryMainView(3000, FAIL);
            }
            break;

            case SmsFlowCalibrate.CALIBRATE_RESULT_FAIL://通知返回查询失败
            {
            	getQueryingPromptViewId().setText(R.string.calibrate_fail_prompt);
                recoveryMainView(3000, FAIL);
            }
            break;

            case SmsFlowCalibrate.CALIBRATE_RESULT_SMS_SEND_FAIL://短信发送失败
            {
            	getQueryingPromptViewId().setText(R.string.calibrate_send_sms_fail_prompt);
                recoveryMainView(3000, FAIL);
            }
            break;

            // 正在查询中，加点提示
            case SmsFlowCalibrate.CALIBRATE_BOSSSYSTEM_SET_FAIL: {

                // The waiting line is the first 12 characters and index 12 is the newline, so the
                // 20 sp span covers 0 to 12 and the 12 sp hint starts at 13, leaving the newline
                // unstyled.
                Spannable WordtoSpan = new SpannableString(
                        "正在查询中，请稍候...\n" + "提示：您的SIM卡号与归属地不匹配，这将大大降低查询速度。");

                WordtoSpan.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this, 20)), 0, 12,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this,  12)), 13, WordtoSpan.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                getQueryingPromptViewId().setText(WordtoSpan);
            }
            break;

            default:
            {
                /** 其他异常也认为查询失败**/
            	getQueryingPromptViewId().setText(R.string.calibrate_fail_prompt);
            	recoveryMainView(3000, FAIL);
            }
        }
    }

    /**
     * Redraws the top text from the latest record. While a manual query is still running it only
     * shows the locked querying overlay.
     */
    private void updateTopFlowDisplay()
    {
        Log.i(TAG, "updateTopFlowDisplay");
        if (smsFlowCalibrate.isCurrentManualCalibrate())
        {
            Log.d(TAG, "manual querying is running");
            getQueryingPromptViewId().setVisibility(View.VISIBLE);
            pullDownView.setAblePullDown(false);
            queryFlowBtn.setClickable(false);
            rechageFlowBtn.setClickable(false);

            getQueryingPromptViewId().setText(R.string.querying_flow);
        }
        else
        {
            CalibrateResult resultInfo = smsFlowCalibrate.getCurrentCalibrateResult();
            // The check time always leads the text, for example the label plus
            // resultInfo.phoneLatestTime plus a line break.
            String queryTimeText = queryTimeStr + resultInfo.phoneLatestTime + "\n";
            String queryPrompt = getQueryResultStr(resultInfo.result);

            if (flowCalibrateInfoList != null && flowCalibrateInfoList.size() > 0)
            {
                noFlowRecordImageView.setVisibility(View.GONE);

                FlowCalibrateInfo latestInfo = flowCalibrateInfoList.get(0);
                Log.i("flowtrace", "go L1");
                // Remaining data (restFlux) is preferred. Used data is shown only when restFlux is
                // -1; when both are -1 only the time line and a blank line appear, with no result
                // label.
                if(latestInfo.restFlux != -1)
                {
                    Log.i("flowtrace", "go P1");
                    displayTopFlowText(false, queryTimeText, getFlowFormatStr(restFlowStr, latestInfo.restFlux), queryPrompt);
                }
                else
                {
                    Log.i("flowtrace", "go P2");
                    if(latestInfo.restFlux == -1 && latestInfo.usedFlux == -1)
                    {
                        displayTopFlowText(false, queryTimeText,
                                "\n" , "");
                    }
                    else
                    	{displayTopFlowText(false, queryTimeText,
                            getFlowFormatStr(usedFlowStr, latestInfo.usedFlux), queryPrompt);}
                }
            }
            else
            {
                Log.i("flowtrace", "go L2");

                // With no records, an UNKOWN result shows only the big no-info text; any other
                // result shows time, no-info text and the result label. The empty-list image is
                // shown either way.
                if(resultInfo.result == SmsFlowCalibrate.CALIBRATE_RESULT_UNKOWN)
                {
                    Log.i("flowtrace", "go P1");
                    displayTopFlowText(true, null, noFlowInfoStr, null);
                }
                else
                {
                    Log.i("flowtrace", "go P2");
                    displayTopFlowText(false, queryTimeText,
                            noFlowInfoStr + "\n", queryPrompt);
                }

                noFlowRecordImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one line such as name + ": " + the converted amount + "\n"; the unit conversion is
     * done by CommonMethods.fluxUnitConvert.
     */
    private String getFlowFormatStr(String name, long flow)
    {
        String string = name + ": " + CommonMethods.fluxUnitConvert(flow) + "\n";
        return string;
    }

    /**
     * In one-text mode only prompt2 is shown at 22 sp; prompt1 and prompt3 are ignored, and a null
     * or empty prompt2 leaves the old text in place. Otherwise the non-empty parts are joined at
     * 14, 22 and 14 sp.
     */
    private void displayTopFlowText(boolean isOneText, String prompt1, String prompt2, String prompt3)
    {
        if (isOneText)
        {
            if (prompt2 != null && !prompt2.equals(""))
            {
                flowValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                flowValue.setText(prompt2);
            }
        }
        else
        {
            // start and end track the span of the part just appended. For example, prompt1 of 10
            // chars and prompt2 of 8 give spans 0 to 10 and 10 to 18; if prompt1 is empty, end
            // stays 0 and prompt2 starts at 0.
            int start = 0;
            int end = 0;
            SpannableStringBuilder spStrBuilder = new SpannableStringBuilder();
            if (prompt1 != null && !prompt1.equals(""))
            {
                spStrBuilder.append(prompt1);
                start = 0;
                end = prompt1.length();
                spStrBuilder.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this, 14)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (prompt2 != null && !prompt2.equals(""))
            {
                spStrBuilder.append(prompt2);
                start = end;
                end += prompt2.length();
                spStrBuilder.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this, 22)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (prompt3 != null && !prompt3.equals(""))
            {
                spStrBuilder.append(prompt3);
                start = end;
                end += prompt3.length();
                spStrBuilder.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this, 14)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            flowValue.setText(spStrBuilder);
        }
    }

    /**
     * The first call creates the adapter from a copy of the current list and attaches it to the
     * ListView. Later calls replace the adapter's rows with the current list.
     */
    private void setFlowListViewAdapter()
    {
        synchronized(sysnQueryLock)
        {
            if (flowListViewAdapter == null)
            {
                flowListViewAdapter = new MyAdapter(this, flowCalibrateInfoList,
                        R.layout.my_flow_list, new int[]{
                        R.id.flow_list_time,
                        R.id.flow_details_name,
                        R.id.flow_details_surplus,
                        R.id.flow_details_surplustext
                        });

                flowListView.setAdapter(flowListViewAdapter);
            }
            else
            {
                flowListViewAdapter.updateData(flowCalibrateInfoList);
            }
        }
        // The refresh runs outside the lock; the adapter already holds its own copy of the rows.
        flowListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Only success, fail, timeout and SMS send failure have a label, and it is returned wrapped in
     * parentheses. Any other code returns "", so nothing is added to the top text.
     */
    private String getQueryResultStr(int result)
    {
        String reason = "";
        switch (result)
        {
            case SmsFlowCalibrate.CALIBRATE_RESULT_SUCCESS://查询成功
            {
                reason = getResources().getString(R.string.success);
            }
            break;

            case SmsFlowCalibrate.CALIBRATE_RESULT_TIMEOUT://通知未返回
            {
                reason = getResources().getString(R.string.timeout);
            }
            break;

            case SmsFlowCalibrate.CALIBRATE_RESULT_FAIL://通知返回查询失败
            {
                reason = getResources().getString(R.string.fail);
            }
            break;

            case SmsFlowCalibrate.CALIBRATE_RESULT_SMS_SEND_FAIL://短信发送失败
            {
                reason = getResources().getString(R.string.sms_send_fail);
            }
            break;
        }

        // A code with no label stays "", so no empty parentheses are shown.
        if (!reason.equals(""))
        {
            reason = "(" + reason + ")";
        }

        return reason;
    }

    /** 恢复主界面显示 */
    private void recoveryMainView(int result)
    {
    	// Hides the overlay and unlocks pull-down and both buttons, undoing what queryFlow,
    	// updateTopFlowDisplay and checkRechageFlow lock.
    	getQueryingPromptViewId().setVisibility(View.GONE);
        pullDownView.setAblePullDown(true);
        queryFlowBtn.setClickable(true);
    	rechageFlowBtn.setClickable(true);

    	// Without an adapter it reloads everything; otherwise it redraws from smsFlowCalibrate's
    	// current result and record, without reading the database.
    	if(flowListViewAdapter == null)
        {
            getFlowData();
        }
    	else
        {
            CalibrateResult resultInfo = smsFlowCalibrate.getCurrentCalibrateResult();
            FlowCalibrateInfo info = smsFlowCalibrate.getCurrentCalibrateInfo();
            String queryTimeText = queryTimeStr + resultInfo.phoneLatestTime + "\n";
            String queryPrompt = getQueryResultStr(resultInfo.result);
            if(resultInfo.result == SmsFlowCalibrate.CALIBRATE_RESULT_UNKOWN)
            {
                displayTopFlowText(true, null, noFlowInfoStr, null);
                noFlowRecordImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                Log.i("flowtrace", "flow:" + info.totalFlux + ", rest:" + info.restFlux + ", used:" + info.usedFlux);
                // Uses the same rest-then-used choice as updateTopFlowDisplay, but in a different
                // order of checks with the same outcome.
                if(info.restFlux == -1 && info.usedFlux == -1)
                {
                    displayTopFlowText(false, queryTimeText, "\n", "");
                }
                else if(info.restFlux != -1)
                {
                    displayTopFlowText(false, queryTimeText,
                            getFlowFormatStr(restFlowStr, info.restFlux), queryPrompt);
                }
                else
                {
                    displayTopFlowText(false, queryTimeText,
                            getFlowFormatStr(usedFlowStr, info.usedFlux), queryPrompt);
                }
                // Only a positive result, that is SUCCESS, puts the new record at the top of the
                // list, so a failed query adds no row.
                if (result > 0)
                {
                    noFlowRecordImageView.setVisibility(View.GONE);
                    flowListViewAdapter.insertData(0, info);
                    flowListViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Waits on a worker thread and then posts RECOVERY_MAIN_VIEW. Even a delay of 0 posts a
     * message, so the recovery runs after the calling method has finished, for example after
     * checkRechageFlow has started the recharge screen.
     */
    private void recoveryMainView(final int delay, final int result)
    {
        new Thread(){
            @Override
            public void run() {
                try
                {
                    sleep(delay);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                sendHandlerMessage(RECOVERY_MAIN_VIEW, result);
            }
        }.start();
    }

    /**
     * Builds the overlay on first use. Measuring with UNSPECIFIED specs gives the top layout's
     * natural height, and the overlay takes that height at full width, aligned to the top. Because
     * it is added last, it draws over the top layout's other children.
     */
    private TextView getQueryingPromptViewId()
    {
        if (queryingPromptText == null)
        {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            topFlowLayout.measure(w, h);
            int width = topFlowLayout.getMeasuredWidth();
            int height = topFlowLayout.getMeasuredHeight();
            Log.d(TAG, "topFlowLayout height=" + height + "width=" + width);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            queryingPromptText = new TextView(this);
            queryingPromptText.setLayoutParams(layoutParams);
            queryingPromptText.setGravity(Gravity.CENTER);
            queryingPromptText.setTextColor(getResources().getColor(R.color.white));
            // It uses the same background as the top layout, so when shown it hides the flow text
            // beneath it.
            queryingPromptText.setBackgroundResource(R.drawable.flow_calibrate_bg);
            queryingPromptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            queryingPromptText.setLineSpacing(CommonMethods.dip2px(this, 5), 1);
            
            topFlowLayout.addView(queryingPromptText);

            Log.d(TAG, "add text view");
        }
        return queryingPromptText;
    }

    /**
     * Locks the controls before starting a manual query. Every failure code shows its message and
     * unlocks the controls after 3 s. BOSSSYSTEM_AND_NOPHONENUM keeps the overlay up with a hint,
     * because the query still goes on. Any other negative code unlocks at once.
     */
    private void queryFlow() {
        getQueryingPromptViewId().setVisibility(View.VISIBLE);
        pullDownView.setAblePullDown(false);
        queryFlowBtn.setClickable(false);
        rechageFlowBtn.setClickable(false);
        getQueryingPromptViewId().setText(R.string.querying_flow);

        // The argument true marks the query as manual. A negative return means the query was not
        // started, and each known code chooses the message below.
        int ret = smsFlowCalibrate.startFlowCalibrate(true);
        if (ret < 0)//流量查询未正常发起
        {
            if (ret == SmsFlowCalibrate.QUERY_IS_RUNING)//查询正在执行
            {
                getQueryingPromptViewId().setText(R.string.query_is_running);
                recoveryMainView(3000, FAIL);
            }
            else if ((ret == SmsFlowCalibrate.NO_OPERATOR) || (ret == SmsFlowCalibrate.NETWORK_DISCONNECTED))//网络异常
            {
                getQueryingPromptViewId().setText(R.string.check_network);
                recoveryMainView(3000, FAIL);
            }
            else if (ret == SmsFlowCalibrate.NO_SIM_INFO)//SIM卡异常
            {
                //跳转设置
                Hojy_Intent.startIntent(this, NewSettingActivity.class);
                getQueryingPromptViewId().setText(R.string.set_sim_info);
                recoveryMainView(3000, FAIL);
                toastDisplay(R.string.set_sim_info, Toast.LENGTH_LONG);
            }
            else if (ret == SmsFlowCalibrate.TELECOM_4G_UNSUPPORT)
            {
                getQueryingPromptViewId().setText(R.string.unsupport_4g_telecom_query);
                recoveryMainView(3000, FAIL);
            }
            else if (ret == SmsFlowCalibrate.BOSSSYSTEM_AND_NOPHONENUM) {

                Spannable WordtoSpan = new SpannableString(
                        "正在查询中，请稍候...\n提示：在设置中填写SIM卡号，查询速度将提升至光速！");

                WordtoSpan.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this, 20)), 0,
						12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(CommonMethods.sp2px(this, 12)), 13,
						WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                getQueryingPromptViewId().setText(WordtoSpan);

            }
            else
            {
                // Any other negative code unlocks on the next message-loop turn; 0 equals FAIL, so
                // no row is added.
                recoveryMainView(0,0);
            }

        }
        else
        {
            // On success the overlay stays locked until the calibration broadcast arrives and
            // flowCalibrateResultProcess handles it.
            getQueryingPromptViewId().setText(R.string.querying_flow);
        }
    }

    /**控件点击事件处理 */
    public void onClicked(View targView)
    {
        // query_flow_btn opens the monthly statistics screen rather than starting a query; queries
        // start only from the pull-down gesture.
        switch (targView.getId())
        {
            case R.id.query_flow_btn:
            	Hojy_Intent.startIntent(this, MonthFluxStatisticsActivity.class);
                break;

            case R.id.recharge_flow_btn:
                checkRechageFlow();
                break;

            default:
                break;
        }
    }

    /**
     * Only NO_OPERATOR, shown as a network failure, or TELECOM_4G_UNSUPPORT blocks the recharge
     * screen and shows a 3 s message. Every other result opens the recharge screen and unlocks the
     * controls at once. FAIL is passed so no row is added to the list.
     */
    private void checkRechageFlow()
    {
        // judgeQueryCondition only checks whether a query could run and sends nothing; its codes
        // are the same negative codes queryFlow handles.
        int ret = smsFlowCalibrate.judgeQueryCondition();
        if (ret < 0)//流量查询未正常发起
        {
            // Controls are locked here even for the paths that open the recharge screen, and each
            // path unlocks them through recoveryMainView.
            pullDownView.setAblePullDown(false);
            queryFlowBtn.setClickable(false);
            rechageFlowBtn.setClickable(false);
            if (ret == SmsFlowCalibrate.NO_OPERATOR)//网络异常
            {
                getQueryingPromptViewId().setVisibility(View.VISIBLE);
                getQueryingPromptViewId().setText(R.string.check_network);
                recoveryMainView(3000, FAIL);
            }
            else if (ret == SmsFlowCalibrate.TELECOM_4G_UNSUPPORT)
            {
                getQueryingPromptViewId().setVisibility(View.VISIBLE);
                getQueryingPromptViewId().setText(R.string.unsupport_4g_telecom_query);
                recoveryMainView(3000, FAIL);
            }
            else
            {
                Hojy_Intent.startIntent(this, FlowRechargeActivity.class);
                recoveryMainView(0, FAIL);
            }
        }
        else
        {
            Hojy_Intent.startIntent(this, FlowRechargeActivity.class);
            recoveryMainView(0, FAIL);
        }
    }

    /**
     * The duration is fixed by the first call that creates the Toast; later calls only change the
     * text.
     */
    private void toastDisplay(int id, int time)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this, getResources().getString(id), time);
        }
        else
        {
            toast.setText(getResources().getString(id));
        }

        toast.show();
    }

    /**
     * Keeps its own copy of the rows in mData, so later replacement of flowCalibrateInfoList does
     * not change the list until updateData is called. Its synchronized methods lock the adapter,
     * not sysnQueryLock.
     */
    private class MyAdapter extends ImprovedBaseAdapter<FlowCalibrateInfo>
    {
        public MyAdapter(Context context, List<FlowCalibrateInfo> dataInfo, int layoutID, int[] viewIds) {
            super(context, dataInfo, layoutID, viewIds);
            // Replaces whatever the base constructor stored with a copy of dataInfo.
            mData = new ArrayList<FlowCalibrateInfo>();
            mData.addAll(dataInfo);
        }

        /**
         * Adds the row without refreshing the list; recoveryMainView calls notifyDataSetChanged
         * after it.
         */
        synchronized public void insertData(int location, FlowCalibrateInfo dataInfo)
        {
            mData.add(location, dataInfo);
        }

        synchronized public void updateData(List<FlowCalibrateInfo> infoList)
        {
            mData.clear();
            mData.addAll(infoList);
        }

        synchronized public void clearData()
        {
            // A new empty list is assigned instead of clearing the old one, and the list view is
            // refreshed at once.
            mData = new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        synchronized public int getCount() {
            int count = 0;
            // A null mData gives a count of 0.
            if(mData != null)count = mData.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses each record's details text every time a row is bound, then passes every field
         * through CommonMethods.deleteFirstWrap before showing it next to the record's smsTime.
         */
        @Override
        protected void binData(ViewHolder holder, int position) {

            String details = mData.get(position).details;
            FluxDeatails result = smsFlowCalibrate.parseFluxDetailsV4(details);
            result.name = CommonMethods.deleteFirstWrap(result.name);
            result.surplusUsedFlow = CommonMethods.deleteFirstWrap(result.surplusUsedFlow);
            result.word =  CommonMethods.deleteFirstWrap(result.word);

            holder.getTextView(R.id.flow_list_time).setText(mData.get(position).smsTime);
            holder.getTextView(R.id.flow_details_name).setText(result.name);
            holder.getTextView(R.id.flow_details_surplus).setText(result.surplusUsedFlow);
            holder.getTextView(R.id.flow_details_surplustext).setText(result.word);

            setAnimation(holder);
        }

        /**
         * The shared fade set runs on all four views during the fade window. After that the
         * animations are cleared so recycled row views do not keep the fade.
         */
        private void setAnimation(ViewHolder holder)
        {
            if(isGradientItem)
            {
                holder.getView(R.id.flow_list_time).startAnimation(gradientAnimationSet);
                holder.getView(R.id.flow_details_name).startAnimation(gradientAnimationSet);
                holder.getView(R.id.flow_details_surplus).startAnimation(gradientAnimationSet);
                holder.getView(R.id.flow_details_surplustext).startAnimation(gradientAnimationSet);
            }
            else
            {
                holder.getView(R.id.flow_list_time).clearAnimation();
                holder.getView(R.id.flow_details_name).clearAnimation();
                holder.getView(R.id.flow_details_surplus).clearAnimation();
                holder.getView(R.id.flow_details_surplustext).clearAnimation();
            }
        }
    }

    private boolean isJumpAndSet()
    {
        // Reads a flag from this activity's private preferences; it is true until
        // clearIsJumpAndSet has written false.
        SharedPreferences config = getPreferences(MODE_PRIVATE);
        return config.getBoolean("isJumpAndSet", true);
    }

    private void clearIsJumpAndSet()
    {
        SharedPreferences config = getPreferences(MODE_PRIVATE);
        // commit writes synchronously, so the next isJumpAndSet call already sees false.
        config.edit().putBoolean("isJumpAndSet", false).commit();
    }

}
