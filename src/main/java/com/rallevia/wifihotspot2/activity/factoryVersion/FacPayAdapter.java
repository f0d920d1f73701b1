/*
 * Binds a list of FacPayInfo purchase records to list rows that show the time text, the package
 * text and a button. Rows reuse their views through a Pay_item holder stored as the view tag. Only
 * a record whose use state is "0" gets an active button. Pressing it checks the GlobalVar
 * connection flags. If both are set, it asks the user to confirm recharging the package to the
 * stored SSID and then runs PayTask. Otherwise it shows a not-connected notice. The two dialog
 * helpers are created once per adapter and shared by every row.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.List;

public class FacPayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<FacPayInfo> list;
    private SeralRechargeView  noConnect;
    private SeralRechargeView UseTaocan;
    
    public FacPayAdapter(Context context,List<FacPayInfo> payList) {
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext=context;
        list=payList;
        
        // Both helpers are built once here and reused by every row's click listener, so a click
        // reshows a shared helper rather than building a new one.
        noConnect =new SeralRechargeView(mContext);
        UseTaocan=new SeralRechargeView(mContext);
    }

    public int getCount() {
    	// A null list is reported as zero rows, the same as an empty one.
    	if(list==null||list.size()==0){
            return 0;
    	}else{
            return list.size();
    	}
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView mtime=null,minfo=null;
        Button mused=null;
        // On first use the row layout is inflated and its three views are cached in a Pay_item
        // tag; a recycled row gets them back from that tag without calling findViewById again.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.fac_uerpay_item, null);
            mtime=(TextView)convertView.findViewById(R.id.fac_pay_time);
            minfo=(TextView)convertView.findViewById(R.id.fac_pay_info);
            mused=(Button)convertView.findViewById(R.id.fac_user_setting);
            Pay_item tag=new Pay_item();
            tag.time=mtime;
            tag.info=minfo;
            tag.used=mused;
            convertView.setTag(tag);
        }else{
            Pay_item tag=(Pay_item)convertView.getTag();
            mtime=tag.time;
            minfo=tag.info;
            mused=tag.used;
        }
        final FacPayInfo pay=list.get(position);
        mtime.setText(pay.getTimeInfo());
        minfo.setText(pay.getPackageInfo());
        String state=pay.getUseState();
        // The listener is replaced on every bind, so a recycled row always acts on the record at
        // its current position, captured here in the final pay.
        mused.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("zx", "pay.getSequence()=="+pay.getSequence());
				Log.i("zx", "pay.getFlowInfo()=="+pay.getFlowInfo());
				String mSSid=SharedPreferencesTool.readStrConfig("mifi_ssid", mContext);
				// Recharging is only possible while connected to the MiFi device
				if(GlobalVar.isWiFiNetSave&&GlobalVar.isMiFi){
					UseTaocan.showDialogNotice("是否把"+pay.getPackageInfo()+"充值到"+mSSid+"设备上？","确定","取消",new DialogInterface.OnClickListener(){
    	                public void onClick(DialogInterface arg0,int arg1){
    	                	UseTaocan.close();
    	                	// PayTask receives two string parameters: the sequence first, then the
    	                	// flow info.
    	                	PayTask mPayTask=new PayTask(mContext);
    	        			mPayTask.execute(new String[]{pay.getSequence(),pay.getFlowInfo()});
    		                }
    		            });
				}else{
					 noConnect.showDialogInfo("亲，您还没连接设备", "确定",new DialogInterface.OnClickListener(){
	    	                public void onClick(DialogInterface arg0,int arg1){
	    	                	noConnect.close();
	    		                }
	    		            });
				}
			}
		});
        // Only the exact string "0" activates the button, and a null state counts as inactive.
        // This runs after setOnClickListener, which itself makes a view clickable, so the state
        // decides the final clickable value.
        if(state!=null&&state.equals("0")){
            mused.setBackgroundResource(R.drawable.btn_fac_user_set);
            mused.setClickable(true);
        }else{
            mused.setBackgroundResource(R.drawable.btn_user_set_null);
            mused.setClickable(false);
        }
        return convertView;
    }
    
    /**
     * Holds one row's views and is stored as that row's tag.
     */
    class Pay_item{
        TextView time,info;
        Button used;
    }
}
