/*
 * Adds pull-to-refresh to a vertical LinearLayout. On its first changed layout, it hides a header
 * view placed at index 0 behind a negative top margin equal to the header's height. Touches on the
 * second child drag the header down by half the finger distance. The header's label and arrow
 * follow the pull state. On release, HidePullDownViewTask notifies the listener if the header had
 * been pulled fully into view. The task then scrolls the header back up in 20-pixel steps.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

/**
 * 本类实现了下拉刷新功能
 **/
public class PullDownView extends LinearLayout implements View.OnTouchListener{

	/**
	 * 下拉刷新监听器，用于监听下拉刷新事件
	 *
	 */
	public interface PullDownUpdateListener{
		/**
		 * Called from HidePullDownViewTask.doInBackground, so it runs on the task's background
		 * thread, before the header begins to retract.
		 */
		public void onUpdate();
	}
	
	private static final String TAG = "PullDownView";

	/**
	 * 下拉刷新监听器
	 */
	private PullDownUpdateListener mListener;
	
	/**
	 * 每个scroll的跨度
	 */
	private static final int SCROLL_SPEED = -20;
	
	/**
	 * 下拉头的View
	 */
	private View pullDownLayout;
	
	/**
	 * 下拉头的布局参数
	 */
	private ViewGroup.MarginLayoutParams pullDownLayoutParams;

	/**
	 * 按下时的y坐标
	 */
	private float downPositionY;

	/**
	 * pullDown的顶部距离，负值，原理是根据pullDown的高度所决定的
	 */
	private int pullDownLayoutHeight;

	/**
	 * 初次加载标志，在onLayout中使用
	 */
	private boolean firstLoad = false;

	/**
	 * 当前的下拉状态
	 */
	private int curStatus = PULL_DOWN_OFF;

	/**
	 * 上一次的下拉状态
	 */
	private int oldStatus = PULL_DOWN_OFF;

	/**
	 * 下拉时的最小跨度
	 */
	private int touchSlop;

	/**
	 * 触发下拉的布局（第二个子View）
	 */
	private View triggerLayout;

	/**
	 * 下拉头布局的箭头
	 */
	private ImageView arrowImage;

	/**
	 * 下拉头布局的描述文本
	 */
	private TextView descriptText;

	/**
	 * 下拉刷新特效开关
	 */
	private boolean isTouchAble = true;

	/**
	 * 下拉状态常量：关闭
	 */
	private static final int PULL_DOWN_OFF = 2;
	/**
	 * 下拉状态常量：可刷新
	 */
	private static final int PULL_DOWN_ABLE_UPDATE = 1;
	/**
	 * 下拉状态常量：下拉中
	 */
	private static final int PULL_DOWN_ON = 0;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 引入下拉头布局
		pullDownLayout = LayoutInflater.from(context).inflate(R.layout.pull_down, null, true);
		arrowImage = (ImageView) pullDownLayout.findViewById(R.id.pull_down_arrow);
		descriptText = (TextView) pullDownLayout.findViewById(R.id.pull_down_descript);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		// 将下拉头插入第一个位置（index==0）
		addView(pullDownLayout, 0);
	}

	/**
	 * 设置下拉更新监听器
	 * @param listener
	 */
	public void setUpdateListener(PullDownUpdateListener listener){
		mListener = listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 引入下拉头后布局发生了变化，重新调整TopMargin
		if (changed && !firstLoad) {
			// The header height is known only after layout, so the hiding margin is set here.
			// firstLoad keeps this to the first changed layout. A second child must already exist,
			// because getChildAt(1) gets the touch listener.
			pullDownLayoutHeight = -pullDownLayout.getHeight();
			pullDownLayoutParams = (ViewGroup.MarginLayoutParams) pullDownLayout.getLayoutParams();
			pullDownLayoutParams.topMargin = pullDownLayoutHeight;
			
			triggerLayout = getChildAt(1);
			triggerLayout.setOnTouchListener(this);
			
			firstLoad = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean retValue;
		switch (ev.getAction()) {
		// 手按下屏幕的时候不允许父布局拦截触摸事件
		case MotionEvent.ACTION_DOWN:
			// On every press, the parent is asked not to intercept this gesture, so a scrolling
			// parent does not take the vertical drag. This view itself never intercepts the press.
			getParent().requestDisallowInterceptTouchEvent(true);
			retValue = false;
			break;
		default:
			retValue = super.onInterceptTouchEvent(ev);
			break;
		}
		return retValue;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isTouchAble){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downPositionY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float movePostionY = event.getRawY();
				// Distance is measured from the press point with raw screen coordinates, so it is
				// not affected by the header moving the child.
				int distance = (int) (movePostionY - downPositionY);
				if (distance <= 0 && pullDownLayoutParams.topMargin <= pullDownLayoutHeight){
					pullDownLayoutParams.topMargin = pullDownLayoutHeight;
					pullDownLayout.setLayoutParams(pullDownLayoutParams);
					curStatus = PULL_DOWN_OFF;
					return false;
				}
				// Moves shorter than the system touch slop, including small upward ones, snap the
				// header back to hidden and report the event as not consumed.
				if (distance < touchSlop) {
					pullDownLayoutParams.topMargin = pullDownLayoutHeight;
					pullDownLayout.setLayoutParams(pullDownLayoutParams);
					curStatus = PULL_DOWN_OFF;
					return false;
				}
				// The state is judged from the margin set by the previous move, so it lags one
				// event. With a 120-pixel header, the margin goes above 0 only once the drag
				// passes 240 pixels. A 300-pixel drag gives 300/2 - 120 = 30, which the next move
				// reports as ready to refresh.
				if(pullDownLayoutParams.topMargin > 0){
					curStatus = PULL_DOWN_ABLE_UPDATE;
				}else{
					curStatus = PULL_DOWN_ON;
				}
				// 下拉头只移动手指距离的一半
				pullDownLayoutParams.topMargin = distance / 2 + pullDownLayoutHeight;
				pullDownLayout.setLayoutParams(pullDownLayoutParams);
				updatePullDownView();
				break;
			// Release, cancel and any other action start the retract. Only the ready-to-refresh
			// state asks the task to notify the listener.
			default:
				if(curStatus == PULL_DOWN_ABLE_UPDATE){
					new HidePullDownViewTask().execute(true);
				}else if(curStatus == PULL_DOWN_ON){
					new HidePullDownViewTask().execute(false);
				}
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * 设置下拉刷新
	 * @param isAblePullDown
	 */
	public void setAblePullDown(boolean isAblePullDown) {
		isTouchAble = isAblePullDown;
	}

	/**
	 * 判断是否是可下拉状态
	 * @return
	 */
	public boolean isAblePullDown() {
		return isTouchAble;
	}

	/**
	 * 更新下拉头布局的状态文本
	 */
	private void updatePullDownView() {
		// The label and arrow change only on a state transition, so repeated moves in one state do
		// not restart the rotation.
		if (curStatus != oldStatus) {
			if (curStatus == PULL_DOWN_ON) {
				descriptText.setText(R.string.pull_to_check_flow);
				rotateArrow();
			} else if (curStatus == PULL_DOWN_ABLE_UPDATE) {
				descriptText.setText(R.string.release_to_check_flow);
				rotateArrow();
			}
			oldStatus = curStatus;
		}
	}

	/**
	 * 旋转箭头方向
	 */
	private void rotateArrow() {
		float pivotX = arrowImage.getWidth() / 2f;
		float pivotY = arrowImage.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		// A pull turns the arrow from 180 to 360 degrees, and ready-to-refresh turns it from 0 to
		// 180. fillAfter keeps the final angle until the next rotation.
		if (curStatus == PULL_DOWN_ON) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (curStatus == PULL_DOWN_ABLE_UPDATE) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrowImage.startAnimation(animation);
	}
	
	/**
	 * 对当前的线程进行休眠时间的调整
	 * @param time
	 */
	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏下拉头布局的异步任务
	 *
	 */
	class HidePullDownViewTask extends AsyncTask<Boolean, Integer, Integer>{

		/**
		 * @param isUpdate 布尔型，true：通知监听器执行刷新，false：不通知
		 */
		@Override
		protected Integer doInBackground(Boolean... isUpdate) {
			if(isUpdate[0] && mListener != null)//执行刷新
				mListener.onUpdate();
			
			// From a margin of 30 with a hiding margin of -120, the loop publishes 10, -10 and so
			// on down to -110, seven steps. -130 then clamps to -120, which is returned.
			int topMargin = pullDownLayoutParams.topMargin;
			while (true) {
				topMargin = topMargin + SCROLL_SPEED;
				if (topMargin <= pullDownLayoutHeight) {
					topMargin = pullDownLayoutHeight;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			pullDownLayoutParams.topMargin = topMargin[0];
			pullDownLayout.setLayoutParams(pullDownLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// Applies the clamped final margin on the UI thread and resets the state, so a later
			// release without a new pull starts no task.
			pullDownLayoutParams.topMargin = topMargin;
			pullDownLayout.setLayoutParams(pullDownLayoutParams);
			curStatus = PULL_DOWN_OFF;
		}
		
	}
}
