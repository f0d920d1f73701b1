/*
 * A two-faced flip widget for current and total flow values. The constructor inflates the rolate
 * layout, keeps its positive and negative faces and four text views, and sends clicks on the
 * inflated content to an inner listener. While rotation is enabled, a click notes which face is
 * visible and RolateConvert runs two 300 ms Rotate3dAnimation halves, swapping the faces between
 * them. While rotation is disabled, the click goes to the listener given to setOnClickListener.
 * Flow setters pass numbers through CommonMethods.delEndZeroAndDot before display.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.FlowData;
import com.rallevia.wifihotspot2.util.Rotate3dAnimation;

public class RolateButtonView extends FrameLayout
{
	private TextView flow_unit,flow_tv,total_flow_unit,total_flow;
	
	private RelativeLayout positive,negative;
	private View layoutView;
	private int viewId;
	/**
	 * Starts true, so calling setAbleRolate(true) before any call with false changes nothing.
	 * While true, clicks flip the faces instead of reaching clickListener.
	 */
	private boolean isAbleRolate = true;
	
	/**
	 * Called only while rotation is off; if null, such clicks do nothing.
	 */
	private OnClickListener clickListener = null;
	
	public RolateButtonView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		// Inflated without a parent and added as child 0 below; the click handler goes on this
		// inner view, not on the FrameLayout itself.
		layoutView = LayoutInflater.from(context).inflate(R.layout.rolate,null);
		positive = (RelativeLayout) layoutView.findViewById(R.id.positive);
		negative = (RelativeLayout) layoutView.findViewById(R.id.negative);
		flow_unit = (TextView) layoutView.findViewById(R.id.flow_unit);
		flow_tv = (TextView) layoutView.findViewById(R.id.flow_tv);
		
		total_flow_unit = (TextView) layoutView.findViewById(R.id.total_flow_unit);
		total_flow = (TextView) layoutView.findViewById(R.id.total_flow);
		
		
		layoutView.setOnClickListener(new onClickListener());
		addView(layoutView,0);
	}
	
	public void setPositiveImageResource(int resId)
	{
		positive.setBackgroundResource(resId);
	}
	
	public void setNegativeImageRescource(int resId)
	{
		negative.setBackgroundResource(resId);
	}
	
	public void setCurrentFlow(String flow,String unit)
	{
		flow_tv.setText(CommonMethods.delEndZeroAndDot(flow));
		flow_unit.setText(unit);
	}

	public void setTotalFlow(String flow,String unit)
	{
		total_flow.setText(CommonMethods.delEndZeroAndDot(flow));
		total_flow_unit.setText(unit);
	}
	
	public void setTotalFlow(FlowData flowData)
	{
		// valueDouble becomes its decimal string by concatenation before trimming; the other
		// overload takes the string as given.
		total_flow.setText(CommonMethods.delEndZeroAndDot(flowData.valueDouble+""));
		total_flow_unit.setText(flowData.unit);
	}
	
	public void setCurrentFlow(FlowData flowData)
	{
		flow_tv.setText(CommonMethods.delEndZeroAndDot(flowData.valueDouble+""));
		flow_unit.setText(flowData.unit);
	}
	
	public void setAbleRolate(boolean isRolate)
	{
		// Visibility is touched only when the value changes. Both branches show positive and hide
		// negative, so the view always returns to the positive face. They differ only in the
		// current-flow text, and INVISIBLE keeps that text's space in the layout.
		if(isAbleRolate != isRolate)
		{
			isAbleRolate = isRolate;
			
			if(isAbleRolate)
			{
				positive.setVisibility(View.VISIBLE);
				
				flow_tv.setVisibility(View.VISIBLE);
				flow_unit.setVisibility(View.VISIBLE);
				
				negative.setVisibility(View.GONE);
			}
			else
			{
				positive.setVisibility(View.VISIBLE);
				
				flow_tv.setVisibility(View.INVISIBLE);
				flow_unit.setVisibility(View.INVISIBLE);
				
				negative.setVisibility(View.GONE);
			}
		}
	}
	
	public boolean isAbleRolate()
	{
		return isAbleRolate;
	}
	
	/**
	 * Replaces the inherited setter: the listener is only stored, and the inner listener calls it
	 * only while rotation is off.
	 */
	public void setOnClickListener(OnClickListener listener)
	{
		clickListener = listener;
	}
	
	class onClickListener implements OnClickListener
	{
		public void onClick(final View v)
		{
			if(isAbleRolate)
			{
				// The face that is visible now is the one the flip turns away from.
				if(positive.getVisibility() == View.VISIBLE)
				{
					viewId = positive.getId();
				}
				else
				{
					viewId = negative.getId();
				}
				
				RolateConvert(viewId);
			}
			else
			{
				if(clickListener != null)
				{
					clickListener.onClick(v);
				}
			}
		}
	}
	
	// Flips the view: rotate out by 90 degrees, swap the visible face, rotate back in
	private void RolateConvert(int viewId)
	{
		// The pivot is the centre of the inflated layout, read at click time: 300 px by 120 px
		// gives 150, 60.
		final float centerX = layoutView.getWidth()/2.0f;
		final float centerY = layoutView.getHeight()/2.0f;
		
		Rotate3dAnimation rotation = new Rotate3dAnimation(0,90,centerX,centerY,200,true);
		rotation.setDuration(300);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) 
			{
				// The face swap and second half run in a posted Runnable, after this end callback
				// has returned.
				layoutView.post(new Runnable() 
				{
					public void run() 
					{
						// Reads the method parameter, which shadows the viewId field, as captured
						// when the click started the flip.
						if(viewId == R.id.positive)
						{
							positive.setVisibility(View.GONE);
							negative.setVisibility(View.VISIBLE);
						}
						else if(viewId == R.id.negative)
						{
							negative.setVisibility(View.GONE);
							positive.setVisibility(View.VISIBLE);
						}
						
						// Turns from -90 back to 0 with deceleration; together with the
						// accelerating first half, one flip takes 600 ms.
						Rotate3dAnimation rotatiomAnimation = new Rotate3dAnimation(-90, 0, centerX, centerY, 200, false);
						rotatiomAnimation.setDuration(300);
						rotatiomAnimation.setInterpolator(new DecelerateInterpolator());
						layoutView.startAnimation(rotatiomAnimation);
					}
				});
			}
		});
		
		layoutView.startAnimation(rotation);
	}
}
