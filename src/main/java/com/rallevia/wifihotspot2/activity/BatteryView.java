package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

@SuppressLint("DrawAllocation")
public class BatteryView extends View {

	private int degrees; // 时间表画的值
	/**
	 * These fields are static, so all instances share one paint, display and target angle.
	 * Creating any new BatteryView resets them all.
	 */
	private static Paint mPaint ;
	private static float angele ;
	private static Display d ;
	
	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		d = ((Activity)context).getWindowManager().getDefaultDisplay();	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
        // Both gradient stops are white, so the shader gives a flat white fill.
        Shader mShader = new LinearGradient(0, d.getWidth(), d.getWidth(), d.getWidth(), 
	                new int[] { Color.WHITE,
	               Color.WHITE 
	                },
	                null, Shader.TileMode.REPEAT);  
	        mPaint.setShader(mShader);// 关键代码，设置画笔， 之后画笔绘出来的东西都带上了渐变;
		mPaint.setStrokeWidth(2);

		/**
		 * RectF: the bounds of oval used to define the shape and size of the
		 *        arc 定义弧形的范围。
		 *        arc
		 *        startAngle: starting angle (in degrees) to begin the arc
		 *        开始角度；0点在3点钟方向。注意这里和弧度的区别。
		 *        arc
		 *        sweepAngle: Sweep angle (in degrees) measured clockwise. 这个弧形在圆周上长度的对应角度；
		 *        正数时顺时针方向（轮胎在路上滚动那样），负数时逆方向。
		 *        useCenter: If true, include the center of the oval in the
		 *                   arc, and close it if it is being stroked. 可能指的是弧形和整个园之间关系，
		 *                   是否当成袖子（合二为一）。
		 */
		RectF ovall = new RectF(0, 0, d.getWidth(), d.getWidth());
		if (angele> 87) {
		}
		if (degrees < angele) {
			// Because degrees only ever grows, it can overshoot angele by up to 4. A later,
			// smaller angle is drawn straight away without animating down.
			degrees = degrees + 5;
			canvas.drawArc(ovall, 125, degrees, true, mPaint);
			// invalidate() inside onDraw keeps frames coming until the sweep reaches the target.
			this.invalidate();
		} else {
			canvas.drawArc(ovall, 125, angele, true, mPaint);
		}
	}
	
	public void updeteAngleView(float angle){
		angele = angle ;
		this.invalidate();
	}
}
