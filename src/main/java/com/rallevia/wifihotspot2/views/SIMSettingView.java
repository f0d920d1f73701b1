/*
 * Shows a settings panel for the SIM card and monthly data plan of a connected hotspot device,
 * where the user enters the phone number, data used this month, plan size, billing day, plan class
 * and location. Each row opens a dialog only while GlobalVar reports a saved Wi‑Fi network and a
 * MiFi device. Accepted values are shown at once and sent through WiFiFlowReq. The host then calls
 * checkToDO with each result action, which saves the value to preferences or rolls the display
 * back from FlowRelative. Setting the used total may first clear the device counters, with the
 * bCleanFlowForAdjust flag carrying the pending value from the dialog handler to the clean-result
 * callback.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiFlowReq;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.AutoSetSimInfo;
import com.rallevia.wifihotspot2.util.FlowData;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.InputFilterFactory;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.SmsFilter;
import com.rallevia.wifihotspot2.util.SmsPacket;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A LinearLayout that inflates its own layout and routes every row click through onClick; each
 * row's text is kept in step with the fields below and with the result actions passed to
 * checkToDO.
 */
public class SIMSettingView extends LinearLayout implements View.OnClickListener {
	
    private View view;
    
    private Context mContext;
    
    private Toast toast = null;
    
    private Hojy_WaitDialog waitDialog = null;
    
    /**
     * txUsedData is the device transmit total read when the used amount is set; sendRxUsedData is
     * the byte count that will actually be sent as the new received total, and may be held until a
     * counter clean finishes.
     */
    private long txUsedData, sendRxUsedData;
    
    private long curRuntime = 0;
    /**
     * lFlowUsed is the used total in bytes (the used-flow handler multiplies megabytes by 1024 *
     * 1024), so that checkToDO can save it after a success result.
     */
    private long lFlowUsed;
    /**
     * lPackage is the plan size in megabytes, as produced by the package handler; it is written to
     * preferences only after the success action arrives.
     */
    private long lPackage;
    /**
     * iPayday is the billing day from 1 to 31, or 0 when the no-payday option was chosen.
     */
    private int  iPayday;
    
    /**
     * True from the moment a used-total request has to clear the counters first until a final set
     * or clean result arrives; while true, the result callbacks also close waitDialog.
     */
    private boolean bCleanFlowForAdjust = false;
    
    private FlowRelative flowRelative;
    private WiFiFlowReq mWiFiFlowReq;
    
    private TextView simTextview;
    private String simNum = "";
    private TextView operatorTxtView;
    private TextView simLocationTxtView;
    /**
     * The literal "null" means no supported operator is known; the class and location dialogs
     * refuse to open while it holds this value.
     */
    private String operatorName = "null";
    private int operatorId;
    /**
     * simClassArray holds the plan class labels for the current operator and simLocationList the
     * location packets; both are replaced only when the operator name changes.
     */
    private String[] simClassArray = null;
    private List<SmsPacket> simLocationList = null;
    public static int CMCC_DEFAULT_SIM_CLASS_INDEX = FlowRelative.CMCC_DEFAULT_SIM_CLASS_INDEX;		//移动默认套餐类别位置
    public static int OTHER_DEFAULT_SIM_CLASS_INDEX = FlowRelative.OTHER_DEFAULT_SIM_CLASS_INDEX;		//联通和电信默认套餐类别位置
    /**
     * -1 means no selection; a class index of -1 is replaced by a default before display, while a
     * location index of -1 shows an empty location.
     */
    private int simClassIndex = -1;
    private int simLocationIndex = -1;
    /**
     * tempFlowData keeps the value and unit shown when a flow dialog opened, so the OK handler can
     * tell whether anything changed; newFlowData receives what the user entered.
     */
    private FlowData tempFlowData;
    private FlowData newFlowData;
    private String sTempFlowData = "";
    
    private TextView monthUsedFlowTxtView;
    private TextView monthPackageTxtView;
    private TextView monthPaydayTxtView;
    private RelativeLayout month_use_btn;
    private RelativeLayout sim_num;
    private RelativeLayout operator_name_btn;
    private RelativeLayout sim_location_btn;
    private RelativeLayout month_package_btn;
    private RelativeLayout month_payday_btn;
    private RelativeLayout flow_clear_btn;
    
    /**
     * Inflates the layout, creates the helpers and fills the rows before the view is attached;
     * findview must run before update because update writes into the text views that findview
     * looks up.
     */
    public SIMSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		// With a null root the attach flag has no effect, so the inflated tree is returned
		// unattached and addView below attaches it.
		view = LayoutInflater.from(context).inflate(R.layout.setting_siminfo,null, true);
		
		flowRelative = new FlowRelative(context);
		mWiFiFlowReq = new WiFiFlowReq(context);
		
		findview();
		update();
		
		addView(view);
		
	}
    
    /**
     * Binds the text views and clickable rows, registers this view as the click listener for all
     * seven rows, and sets the initial SIM number text.
     */
    private void findview() {
    	monthUsedFlowTxtView = (TextView)view.findViewById(R.id.month_use_txt);
        monthPackageTxtView = (TextView)view.findViewById(R.id.month_package_txt);
        monthPaydayTxtView = (TextView)view.findViewById(R.id.month_payday_txt);
        operatorTxtView = (TextView)view.findViewById(R.id.operator_name_txt);
        simLocationTxtView = (TextView)view.findViewById(R.id.sim_location_txt);
        simTextview = (TextView)view.findViewById(R.id.sim_num_txt);
        
        month_use_btn = (RelativeLayout)view.findViewById(R.id.month_use_btn);
        month_use_btn.setOnClickListener(this);
        sim_num = (RelativeLayout)view.findViewById(R.id.sim_num);
        sim_num.setOnClickListener(this);
        operator_name_btn = (RelativeLayout)view.findViewById(R.id.operator_name_btn);
        operator_name_btn.setOnClickListener(this);
        sim_location_btn = (RelativeLayout)view.findViewById(R.id.sim_location_btn);
        sim_location_btn.setOnClickListener(this);
        month_package_btn = (RelativeLayout)view.findViewById(R.id.month_package_btn);
        month_package_btn.setOnClickListener(this);
        month_payday_btn = (RelativeLayout)view.findViewById(R.id.month_payday_btn);
        month_payday_btn.setOnClickListener(this);
        flow_clear_btn = (RelativeLayout)view.findViewById(R.id.flow_clear_btn);
        flow_clear_btn.setOnClickListener(this);

        // Until the isFristUse preference holds "1", the number row shows a grey prompt; the flag
        // is written by the SIM dialog on cancel or on a valid entry, so after that the saved
        // number (or an empty text) is shown instead.
        if(!SharedPreferencesTool.readStrConfig("isFristUse", mContext).equals("1"))
        {
            simTextview.setTextSize(14);
            simTextview.setTextColor(getResources().getColor(R.color.remind_content));
            simTextview.setText(R.string.please_input);
        }
        else
        {
            String simNumber = SharedPreferencesTool.readStrConfig("sim_num", mContext);
            if(!simNumber.equals(""))
            {
                simTextview.setTextSize(17);
                simTextview.setTextColor(getResources().getColor(R.color.activity_content_color));
                simTextview.setText(simNumber);
            }
            else {
                simTextview.setText("");
            }
        }

    }


	@Override
	public void onClick(View mview) {
		// Every branch shares the same gate: without GlobalVar.isWiFiNetSave and GlobalVar.isMiFi
		// only a not-connected toast is shown and no dialog opens.
		switch (mview.getId()) {
        case R.id.sim_num:
        	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
	        	String phoneNum = SharedPreferencesTool.readStrConfig("sim_num",mContext);
	        	// The number field is limited to 11 characters and digit input, matching the
	        	// 11-digit pattern that isTruePhoneNumber checks.
	        	View contenView = Hojy_CustomDialog.EditFactory(mContext, phoneNum, new InputFilter[] { InputFilterFactory.lengthFilter(11)},R.string.sim_edit_hint);
		        ((EditText) contenView.findViewById(R.id.dialog_edit)).setInputType(InputType.TYPE_CLASS_NUMBER);
		        new Hojy_CustomDialog.Builder(mContext).setTitle(R.string.sim_card_title).setContentView(contenView, 2).
		        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// Cancelling still marks the first use as done, so the prompt text will
		            	// not return on the next launch even though no number was saved.
		            	SharedPreferencesTool.writeStrConfig("isFristUse", "1", mContext);
		                dialog.dismiss();
		             }
		        }).
		        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                 @Override
		                 public void onClick(DialogInterface dialog, int which) {
		            	String name = ((Hojy_CustomDialog)dialog).getEditContent();
		            	// An empty or non-matching entry closes the dialog with a toast and saves
		            	// nothing; only a match updates the row and writes both the number and the
		            	// first-use flag.
		            	if (name.length()<=0) {
		            		toastDisplay("SIM卡号不能为空");
		            		dialog.dismiss();
		            	}else if(!isTruePhoneNumber(name)){
		            		toastDisplay("请输入正确SIM卡号");
	                        dialog.dismiss();
	                    }else{
	                            simTextview.setTextSize(16);
	                            simTextview.setTextColor(mContext.getResources().getColor(R.color.activity_content_color));
	                            simTextview.setText(name);
	                            SharedPreferencesTool.writeStrConfig("sim_num", name, mContext);
	                            SharedPreferencesTool.writeStrConfig("isFristUse", "1", mContext);
	                            dialog.dismiss();
		            	}
		             }}).create().show();
	        }else {
	            toastDisplay(R.string.not_connect_wifi);
	        }
            break;
        case R.id.month_use_btn: //本月已使用
        	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
                // Both FlowData objects are filled from the same byte count: tempFlowData stays as
                // the reference for the change check, while usedFlowOkBtnListener overwrites
                // newFlowData with the entry.
                tempFlowData = new FlowData();
                newFlowData = new FlowData();
                flowRelative.convertUsedFlowUnit(lFlowUsed, tempFlowData);
                flowRelative.convertUsedFlowUnit(lFlowUsed, newFlowData);
                if (tempFlowData != null ) {
	                // A zero value opens an empty field instead of showing 0; the number filter
	                // keeps the entry within the limits set by InputFilterFactory.numberFilter(11,
	                // 1).
	                View contenView = Hojy_CustomDialog.EditRadioFactory(mContext, (tempFlowData.value == 0) ? "" :
	                        "" + tempFlowData.value, new InputFilter[] {InputFilterFactory.numberFilter(11, 1)});
	                Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(mContext).setTitle(R.string.flow_btn_used_flow)
	                        .setContentView(contenView, 3).setNegativeButton(R.string.cancel,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                Log.d("FlowDetailsActivity", "month_use_btn cancel press");
	                                dialog.dismiss();
	                            }
	                        }).setPositiveButton(R.string.ok, usedFlowOkBtnListener).create();
	                // Radio index 0 means megabytes and any other index means gigabytes, the same
	                // mapping the OK handlers use when they read the selection back.
	                dialog.setSelectedRadio((tempFlowData.unit.equals("M")) ? 0 : 1);
	                dialog.show();
                }
            } else {
                toastDisplay(R.string.not_connect_wifi);
            }
            break;
        case R.id.month_package_btn: //套餐流量
        	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
                tempFlowData = new FlowData();
                newFlowData = new FlowData();
                flowRelative.convertFlowPackageUnit(lPackage, tempFlowData);
                flowRelative.convertFlowPackageUnit(lPackage, newFlowData);
                if (tempFlowData != null ) {
                    // As with the used total, a zero plan size opens an empty field; the text is
                    // kept in sTempFlowData and passed to the dialog factory.
                    if (tempFlowData.value == 0) {
                        sTempFlowData = "";
                    }
                   else {
                        sTempFlowData = "" + tempFlowData.value;
                    }
	                View contenView = Hojy_CustomDialog.EditRadioFactory(mContext, sTempFlowData,
	                        new InputFilter[] {InputFilterFactory.numberFilter(11, 1)});
	                Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(mContext).setTitle(R.string.flow_btn_package_number)
	                        .setContentView(contenView, 3).setNegativeButton(R.string.cancel,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                Log.d("FlowDetailsActivity", "month_package_btn cancel press");
	                                dialog.dismiss();
	                            }
	                        }).setPositiveButton(R.string.ok, flowPackageOkBtnListener).create();
	                dialog.setSelectedRadio((tempFlowData.unit.equals("M")) ? 0 : 1);
	                dialog.show();
                }
            } else {
                toastDisplay(R.string.not_connect_wifi);
            }
            break;
        case R.id.month_payday_btn://缴费日
        	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
                // The payday field is limited to two characters, so only values 0 to 99 can reach
                // the range check in flowPaydayOkBtnListener.
                View contenView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_text, null, true);
                ((EditText) contenView.findViewById(R.id.dialog_edit)).setText("" + iPayday);
                ((EditText) contenView.findViewById(R.id.dialog_edit)).setFilters(new InputFilter[] {InputFilterFactory
                        .lengthFilter(2)});
                CheckBox setCheckbox = (CheckBox) contenView.findViewById(R.id.set_checkbox);
                // The no-payday checkbox appears only when FuncSupport.isNoPayday is set; it
                // starts checked when the stored day is 0, and isNoPaydaySelect records that
                // starting state so the OK handler can skip an unchanged choice.
                if (FuncSupport.isNoPayday) {
                	setCheckbox.setVisibility(View.VISIBLE);
                    if (iPayday == 0) {
                    	setCheckbox.setChecked(true);
                        isNoPaydaySelect = true;//显示Checkbox是否被选中
                    }else {
                    	setCheckbox.setChecked(false);
                        isNoPaydaySelect = false;//显示Checkbox是否被选中
                    }
                }else {
                	setCheckbox.setVisibility(View.GONE);
                }

                new Hojy_CustomDialog.Builder(mContext).setTitle(R.string.flow_btn_account_day).setContentView(contenView,
                        2).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("FlowDetailsActivity", "month_payday_btn cancel press");
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok,flowPaydayOkBtnListener).create().show();
            }else {
                toastDisplay(R.string.not_connect_wifi);
            }
            break;
        case R.id.flow_clear_btn:
            // The analytics event and action log are recorded before the connection check, so they
            // are counted even when the clean is refused.
            MobclickAgent.onEvent(mContext, "clear_flow");
            ActionLog.log(mContext, 9);
            if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
                new Hojy_CustomDialog.Builder(mContext).setTitle(R.string.flow_clean).setMessage(R.string.clean_warning)
                        .setButtonInverse().setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("FlowDetailsActivity", "flow_clear_btn cancel press");
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("FlowDetailsActivity", "flow_clear_btn ok press");
                        // A clean started here leaves bCleanFlowForAdjust false, so its success
                        // result only zeroes the displayed total and shows a cleared toast.
                        curRuntime = SystemClock.elapsedRealtime();
                        Log.d("FlowDetailsActivity", "flow_clear_btn curRuntime=" + curRuntime);
                        mWiFiFlowReq.cleanFlowRequest();
                        dialog.dismiss();
                    }
                }).create().show();
            }else {
                toastDisplay(R.string.not_connect_wifi);
            }
            break;
        case R.id.operator_name_btn:
        	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
	            // Plan class and location depend on the operator lists loaded by
	            // updateSmsFunctionDisplay, so both dialogs are refused while no supported
	            // operator is known.
	            if (!operatorName.equals("null")) {
	                Hojy_CustomDialog.Builder builder;
	                View mView = new Hojy_CustomDialog.RadioListFactory<>(mContext, simClassArray,simClassIndex).creat();
	                builder = new Hojy_CustomDialog.Builder(mContext);
	                builder.setContentView(mView, 4);
	                builder.setTitle(R.string.flow_adjust_sim_class).setOnItemClickListener(true, new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                        // A pick is saved and shown at once; there is no OK step, and cancel
	                        // only closes the dialog.
	                        simClassIndex = position;
	                        flowRelative.saveSimClassIndex(simClassIndex);
	                        if (simClassIndex >= 0) {
	                            operatorTxtView.setText(simClassArray[simClassIndex]);
	                        }
	                    }
	                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                }).create().show();
	            }
	            else {
	                toastDisplay(R.string.no_select_operator);
	            }
            } 
	        else {
	            toastDisplay(R.string.not_connect_wifi);
	        }
            break;
        case R.id.sim_location_btn:
        	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
	            if (!operatorName.equals("null")) {
	                View mView = new Hojy_CustomDialog.RadioListFactory<>(mContext,simLocationList,
	                        simLocationIndex, 7, new Hojy_CustomDialog.RadioListFactory.OnBinData() {
	                    @Override
	                    public String getText(Object t) {
	                        SmsPacket smsPacket = (SmsPacket)t;
	                        return smsPacket.province_name;
	                    }
	                }).creat();
	                Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(mContext);
	                builder.setCancelable(true).setContentView(mView, 4).
	                setTitle(R.string.flow_adjust_location).setOnItemClickListener(true, new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                        // Choosing a different location records that it was set by hand
	                        // through AutoSetSimInfo; picking the current row again does not
	                        // change that state.
	                        if (position != simLocationIndex) {
	                            new AutoSetSimInfo(mContext).saveManualSetSimLocationState(true);
	                        }
	                        simLocationIndex = position;
	                        flowRelative.saveSimLocationIndex(simLocationIndex);
	                        if (simLocationIndex >= 0) {
	                            simLocationTxtView.setText(simLocationList.get(simLocationIndex).province_name);
	                        }
	                    }
	
	                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        Log.d("FlowDetailsActivity", "sim_location_btn cancel press");
	                        dialog.dismiss();
	                    }
	                }).create().show();
	            }
	            else {
	                toastDisplay(R.string.no_select_operator);
	            }
            } 
	        else {
	            toastDisplay(R.string.not_connect_wifi);
	        }
            break;
		default:
            break;
		}
	}
    
    /**
     * Both toastDisplay overloads reuse one Toast, so a new message replaces the text of the last
     * one instead of queueing another toast behind it.
     */
    private void toastDisplay(int id) {
        
        if (toast == null) {
            toast = Toast.makeText(mContext, getResources().getString(id), Toast.LENGTH_SHORT);
        } else {
            toast.setText(getResources().getString(id));
        }
        toast.show();
    }
    private void toastDisplay(String text) {
        
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
    public boolean isTruePhoneNumber(String PhoneNum)
    {
        // Accepts 11 digits: a 1, then 3, 4, 5 (but not 54), 7, 8 or 9, then 8 more digits. The
        // matching 11-digit length filter is set on the input field.
        Pattern patten = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-35-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
        // matches() requires the whole string to fit the pattern, so surrounding spaces or extra
        // digits make the check fail.
        Matcher matcher = patten.matcher(PhoneNum);
        return matcher.matches();
    }
    
    /**
     * Reloads the used total, plan size and payday from FlowRelative into the fields and their
     * rows, dropping any value that was shown but not yet confirmed.
     */
    private void updateDiaplay() {
    	
        lFlowUsed = flowRelative.getRxTxAll();
        lPackage = flowRelative.getMonthPackage();
        iPayday = flowRelative.getPayday();
        monthUsedFlowTxtView.setText(flowRelative.getUsedFlowShowStr(lFlowUsed));
        monthPackageTxtView.setText(flowRelative.getPackageShowStr(lPackage));
        monthPaydayTxtView.setText(flowRelative.getPaydayShowStr(iPayday));
    }
    
    /**
     * Set only when the payday dialog opens with the checkbox shown; true means the stored day was
     * already 0.
     */
    private boolean isNoPaydaySelect = false;
    
    /**
     * Rebuilds the operator-dependent rows only when the operator name reported by ConnectInfo
     * differs from the cached one, so repeated update calls with the same operator leave the
     * selections alone.
     */
    private void updateSmsFunctionDisplay() {
        String tempOperatorName = ConnectInfo.getOperatorName(mContext);
        if (!tempOperatorName.equals(operatorName)) {
            operatorName = tempOperatorName;
            // Operator id 0 takes the first name group, compared without case, and 1 and 2 the
            // others; each branch loads its own class labels and the location list for that name.
            if (operatorName.equalsIgnoreCase("CMCC") || operatorName.equalsIgnoreCase("China_Mobile")) {
                simClassArray = getResources().getStringArray(R.array.simcard_class_cmcc);
                simLocationList = (new SmsFilter(mContext)).getSmsPacketList(operatorName);
                operatorId = 0;	//移动
            }else if (operatorName.equalsIgnoreCase("UNICOM")) {
                simClassArray = getResources().getStringArray(R.array.simcard_class_unicom);
                simLocationList = (new SmsFilter(mContext)).getSmsPacketList(operatorName);
                operatorId = 1;//联通
            }else if (operatorName.equalsIgnoreCase("TELECOM")) {
                simClassArray = getResources().getStringArray(R.array.simcard_class_telecom);
                simLocationList = (new SmsFilter(mContext)).getSmsPacketList(operatorName);
                operatorId = 2;//电信
            }
            else {
                // For an unknown operator both rows are cleared and the name is reset to "null",
                // so the next update compares again and the class and location dialogs stay
                // blocked.
                operatorTxtView.setText("");
                simLocationTxtView.setText("");
                operatorName = "null";
                return;
            }
            // If the operator is the one saved before, the stored class and location indexes come
            // back; otherwise the default class index and no location are chosen and saved along
            // with the new operator name.
            String oldOperatorName = flowRelative.getOldIspName();
            if (oldOperatorName.equals(operatorName)) {
                simClassIndex = flowRelative.getSimClassIndex();
                simLocationIndex = flowRelative.getSimLocationIndex();
            }
            else{
            	if (operatorId == 0) {				//移动默认值
                    simClassIndex = CMCC_DEFAULT_SIM_CLASS_INDEX;
                } else {							//电信和联通默认值
                    simClassIndex = OTHER_DEFAULT_SIM_CLASS_INDEX;
                }
                simLocationIndex = -1;
                flowRelative.saveOldIspName(operatorName);
                flowRelative.saveSimClassIndex(simClassIndex);
                flowRelative.saveSimLocationIndex(simLocationIndex);
            }
            // A restored class index of -1 is replaced by the operator's default for display only;
            // the stored value is not rewritten here.
            if (simClassIndex == -1) {
                if (operatorId == 0) {
                    simClassIndex = CMCC_DEFAULT_SIM_CLASS_INDEX;
                } else {
                    simClassIndex = OTHER_DEFAULT_SIM_CLASS_INDEX;
                }
            }
            
            // simClassIndex is never -1 at this point; a stored index outside simClassArray would
            // throw here, as would a stored location index outside simLocationList below.
            operatorTxtView.setText(simClassArray[simClassIndex]);
            if (simLocationIndex == -1) {
                simLocationTxtView.setText("");
            }
            else{
            	simLocationTxtView.setText(simLocationList.get(simLocationIndex).province_name);
            }                
        }
    }
	/**
     * 刷新界面
     */
    public void update() {
        // The plan figures are loaded first and the operator rows second; the two steps read
        // separate data, so either can be refreshed without the other.
        updateDiaplay();
        updateSmsFunctionDisplay();
    }
    
    /**
     * 接收广播后回调
     */
    public void checkToDO(String action) {
        // Handles each request result by its action string; success saves the value that was
        // already shown, and failure reloads the stored value into the row, so the row and the
        // preferences agree again.
        if (action.equals(GlobalVar.Action_Set_Used_Flow_Success)) {
            if (bCleanFlowForAdjust) {
                waitDialog.closeDialog();
                bCleanFlowForAdjust = false;
                toastDisplay(R.string.set_success);
            } else {
                toastDisplay(R.string.set_success);
            }

            // After a used-total success the whole total is stored as received bytes with transmit
            // set to "0", then the home screen is told to refresh.
            SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all", "0", mContext);
            SharedPreferencesTool.writeStrConfig("WanStatistics/rx_byte_all", lFlowUsed + "", mContext);
            Hojy_Intent.sendBroadcast(mContext,"update_home");
        } else if (action.equals(GlobalVar.Action_Set_Used_Flow_Fail)) {
            // On the clearing path the counters were already cleared, so a failed set leaves the
            // row at 0 instead of reloading the old total.
            if (bCleanFlowForAdjust) {
                waitDialog.closeDialog();
                bCleanFlowForAdjust = false;
                toastDisplay(R.string.set_fail);
                lFlowUsed = 0;
            } else {
                toastDisplay(R.string.set_fail);
                lFlowUsed = flowRelative.getRxTxAll();
            }
            monthUsedFlowTxtView.setText(flowRelative.getUsedFlowShowStr(lFlowUsed));
        } else if (action.equals(GlobalVar.Action_Set_Flow_Package_Success)) {
            SharedPreferencesTool.writeStrConfig("payment_package", lPackage + "", mContext);
            toastDisplay(R.string.set_success);
            Hojy_Intent.sendBroadcast(mContext,"update_home");
        } else if (action.equals(GlobalVar.Action_Set_Flow_Package_Fail)) {
            toastDisplay(R.string.set_fail);
            lPackage = flowRelative.getMonthPackage();
            monthPackageTxtView.setText(flowRelative.getPackageShowStr(lPackage));
        } else if (action.equals(GlobalVar.Action_Set_Flow_Payday_Success)) {
            SharedPreferencesTool.writeStrConfig("payment_day", iPayday + "", mContext);
            toastDisplay(R.string.set_success);
        } else if (action.equals(GlobalVar.Action_Set_Flow_Payday_Fail)) {
            toastDisplay(R.string.set_fail);
            iPayday = flowRelative.getPayday();
            monthPaydayTxtView.setText(flowRelative.getPaydayShowStr(iPayday));
        } else if (action.equals(GlobalVar.Action_Clean_Flow_Success)) {
            // Clean success on the clearing path sends the held total with an added argument of
            // 1000L; waitDialog stays open until the set result arrives.
            if (bCleanFlowForAdjust) {
                mWiFiFlowReq.setUsedFlowRequest(sendRxUsedData, 1000L);
            } else {
                lFlowUsed = 0;
                monthUsedFlowTxtView.setText(flowRelative.getUsedFlowShowStr(lFlowUsed));
                toastDisplay(R.string.clear_success);
            }
        } else if (action.equals(GlobalVar.Action_Clean_Flow_Fail)) {
            // A failed clean on the clearing path shows the transmit total read earlier as the
            // amount the entry had to exceed. For example, with 1.5 GB already sent, any entry up
            // to that size leads here.
            if (bCleanFlowForAdjust) {
            	waitDialog.closeDialog();
                bCleanFlowForAdjust = false;
                lFlowUsed = flowRelative.getRxTxAll();
                monthUsedFlowTxtView.setText(flowRelative.getUsedFlowShowStr(lFlowUsed));
                toastDisplay(getResources().getString(R.string.value_need_bigger)
                    + flowRelative.getUsedFlowShowStr(txUsedData));
            } else {
                toastDisplay(R.string.set_fail);
            }
        }
    }
    
    /**
     * Validates the payday dialog and sends the new day, skipping the request when nothing
     * changed.
     */
    private DialogInterface.OnClickListener flowPaydayOkBtnListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // setPayday starts at 1 and keeps that value if parsing throws, so a non-numeric entry
            // is treated as day 1.
            int setPayday = 1;
            CheckBox setCheckbox = (CheckBox)((Hojy_CustomDialog)dialog).findViewById(R.id.set_checkbox);
            boolean isSelected = setCheckbox.isChecked();
            // A visibility of 0 is View.VISIBLE, so the checkbox counts only when the no-payday
            // feature showed it.
            if (setCheckbox.getVisibility() == 0 && isSelected) {   
                // Checked and already 0 when the dialog opened means no change, so the dialog
                // closes without a request; otherwise day 0 is sent.
                if (isNoPaydaySelect) {
                    dialog.dismiss();
                    return;
                }
                setPayday = 0;
            }
            else {
                String sPayday = ((Hojy_CustomDialog)dialog).getEditContent();
                if (sPayday.toString().equals("")) {
                    dialog.dismiss();
                    toastDisplay(getResources().getString(R.string.input_empty));
                    return;
                }
                else {
                    setPayday = 1;
                    try {
                        setPayday = Integer.parseInt(sPayday.toString());
                    } catch (Exception e) {
                    }
                    // Days outside 1 to 31 are refused; for example "0" or "45" shows the
                    // out-of-range toast, while "31" is accepted.
                    if (setPayday < 1 || setPayday > 31) {
                        dialog.dismiss();
                        toastDisplay(getResources()
                                .getString(R.string.payday_overbound));
                        return;
                    }
                    // Entering the current day closes the dialog without sending, so no result
                    // action will arrive for it.
                    if (iPayday == setPayday) {
                        dialog.dismiss();
                        return;
                    }
                }
            }
            // The new day is shown before the device replies; a fail action later restores the
            // stored day through checkToDO.
            curRuntime = SystemClock.elapsedRealtime();
            iPayday = setPayday;
            monthPaydayTxtView.setText(flowRelative.getPaydayShowStr(setPayday));
            mWiFiFlowReq.setFlowPaydayRequest(setPayday);
            dialog.dismiss();
        }
    };
    
    /**
     * Reads the plan size and unit from the dialog, turns it into megabytes and sends it when it
     * lies between 100 MB and 1024 * 1024 MB.
     */
    private DialogInterface.OnClickListener flowPackageOkBtnListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            int mradioIndex = ((Hojy_CustomDialog)dialog).getSelectedRadio();
            // Index 0 is megabytes and any other index gigabytes, the same mapping used when the
            // dialog was opened.
            newFlowData.unit = (mradioIndex == 0) ? "M" : "G";
            String sPackageFlow = ((Hojy_CustomDialog)dialog).getEditContent();
            if (sPackageFlow.toString().equals("")) {
                dialog.dismiss();
                toastDisplay(getResources().getString(R.string.input_empty));
            }
            else {
                try {
                    // An entry that cannot be parsed becomes 0, which then fails the 100 MB
                    // minimum unless the old value was also 0 in the same unit.
                    newFlowData.value = Float.parseFloat(sPackageFlow.toString());
                } catch (Exception e) {
                    newFlowData.value = 0;
                }
                // Same number and unit as when the dialog opened means no change, so the dialog
                // closes silently; 2 G entered where 2048 M was shown still differs and is sent
                // again.
                if (newFlowData.value == tempFlowData.value &&
                        newFlowData.unit.equals(tempFlowData.unit)) {
                    dialog.dismiss();
                }
                else {
                    float lSetFlowMB;
                    if (newFlowData.unit.equals("G")) {
                        lSetFlowMB = newFlowData.value * 1024;
                    }
                    else {
                        lSetFlowMB = newFlowData.value;
                    }
                    // For example 2 G gives 2 * 1024 = 2048 MB and is accepted; 50 M is below 100
                    // and 1100 G gives 1126400 MB, above the 1048576 MB limit, so both are
                    // refused.
                    if (lSetFlowMB > 1024 * 1024|| lSetFlowMB < 100) {
                        dialog.dismiss();
                        toastDisplay(getResources().getString(R.string.package_flow_overbound));
                    }
                    else {
                    	curRuntime = SystemClock.elapsedRealtime();
                        // The cast drops any fraction, so 1.5 M would become 1, though such values
                        // are already refused by the 100 MB minimum.
                        lPackage = (long)lSetFlowMB;
                        monthPackageTxtView.setText(flowRelative.getPackageShowStr(lPackage));
                        mWiFiFlowReq.setFlowPackageRequest(lPackage);
                        dialog.dismiss();
                    }
                }
            }
        }
    };
    
    /**
     * Reads the used amount and unit, turns it into bytes and either sends it directly or first
     * clears the device counters when the transmit total is larger.
     */
    private DialogInterface.OnClickListener usedFlowOkBtnListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            int mradioIndex = ((Hojy_CustomDialog)dialog).getSelectedRadio();
            newFlowData.unit = (mradioIndex == 0) ? "M" : "G";
            String sSetFlowUsed = ((Hojy_CustomDialog)dialog).getEditContent();
            if (sSetFlowUsed.toString().equals("")) {
                dialog.dismiss();
                toastDisplay(getResources().getString(R.string.input_empty));
            }
            else {
                try {
                    newFlowData.value = Float.parseFloat(sSetFlowUsed.toString());
                } catch (Exception e) {
                    newFlowData.value = 0;
                }
                // As in the package handler, an unchanged number and unit closes the dialog; an
                // unparsable entry becomes 0, which is refused by the 1 MB minimum below unless 0
                // was already shown.
                if (newFlowData.value == tempFlowData.value &&
                        newFlowData.unit.equals(tempFlowData.unit)) {
                    dialog.dismiss();
                }
                else {
                    float lSetFlowMB;
                    if (newFlowData.unit.equals("G")) {
                        lSetFlowMB = newFlowData.value * 1024;
                    }
                    else {
                        lSetFlowMB = newFlowData.value;
                    }
                    // The accepted range is 1 MB to 1024 * 1024 MB; for example 0.5 M shows the
                    // too-small toast.
                    if (lSetFlowMB < 1) {
                        dialog.dismiss();
                        toastDisplay(getResources().getString(R.string.used_flow_too_small));
                    }
                    else if (lSetFlowMB > 1024 * 1024) {
                        dialog.dismiss();
                        toastDisplay(getResources().getString(R.string.used_flow_over_written2));
                    }
                    else {
                        curRuntime = SystemClock.elapsedRealtime();
                        // The megabyte value is scaled to bytes; 1.5 G gives 1536 MB and 1536 *
                        // 1024 * 1024 = 1610612736 bytes.
                        lFlowUsed = (long)(lSetFlowMB * 1024 * 1024);
                        monthUsedFlowTxtView.setText(flowRelative.getUsedFlowShowStr(lFlowUsed));
                        // When the supportSdk preference is "2" the full byte total is sent as is,
                        // with no transmit subtraction and no counter clean.
                        if (SharedPreferencesTool.readStrConfig("supportSdk",mContext)
                                .equals("2")) {
                            sendRxUsedData = lFlowUsed;
                        }
                        else {
                            // For example a new total of 1 GB (1073741824 bytes) with 200 MB
                            // (209715200 bytes) already sent gives 864026624 bytes to send.
                            txUsedData = flowRelative.getTxAll();
                            // The device adds its transmit bytes to the received bytes sent here.
                            // A negative difference means the transmit bytes already counted are
                            // more than the new total. The counters are cleared first, and
                            // bCleanFlowForAdjust tells checkToDO to send the value once the clean
                            // succeeds.
                            sendRxUsedData = lFlowUsed - txUsedData;
                            if (sendRxUsedData < 0L) {
                                // On the clearing path the full total is held instead of the
                                // negative difference, because it will be sent after the counters
                                // reach zero.
                                sendRxUsedData = lFlowUsed;
                                dialog.dismiss();
                                waitDialog = new Hojy_WaitDialog(mContext);
                                waitDialog.showDialog(R.string.used_flowd_setting);
                                bCleanFlowForAdjust = true;
                                mWiFiFlowReq.cleanFlowRequest();
                                return;
                            }
                        }
                        // Sends the received-byte value at once; the result comes back through
                        // checkToDO as a set-used-flow action.
                        mWiFiFlowReq.setUsedFlowRequest(sendRxUsedData);
                        dialog.dismiss();
                    }
                }
            }
        }
    };
    
}
