package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

/**
 * 下拉刷新控件：下拉头插在第一个位置，布局中写在本控件里的唯一子View须为ListView
 **/
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * 下拉刷新监听器，onRefresh在子线程中调用，刷新完成后调用finishRefreshing
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * 下拉状态常量：下拉中、可释放刷新、正在刷新、刷新完成
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * 每个scroll的跨度
	 */
	private static final int SCROLL_SPEED = -20;

	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	/**
	 * 上次更新时间的键，后接setOnRefreshListener给的id，使各界面的时间互不影响
	 */
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private int mId = -1;

	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private ViewGroup.MarginLayoutParams headerLayoutParams;

	/**
	 * 下拉头的顶部距离，负值，隐藏时正好等于下拉头的高度
	 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = currentStatus;
	private float yDown;
	private int touchSlop;
	private boolean loadOnce;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshUpdatedAtValue();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	/**
	 * 设置下拉刷新监听器
	 * @param listener 监听器
	 * @param id 界面的标识，用于分别记录上次更新的时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/**
	 * 刷新完成后调用，记录更新时间并隐藏下拉头；可在任意线程调用
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		new HideHeaderTask().execute();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 首次布局时把下拉头移出屏幕，并监听ListView的触摸
		if (changed && !loadOnce) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 只有ListView滚到顶部（或为空）时才能下拉，正在刷新时不再响应
		if (!isAbleToPull() || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// 向上滑动或未达到最小跨度时，事件交给ListView
			if (distance < touchSlop) {
				if (headerLayoutParams.topMargin != hideHeaderHeight) {
					headerLayoutParams.topMargin = hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				currentStatus = STATUS_REFRESH_FINISHED;
				return false;
			}
			// 下拉头只移动手指距离的一半，整个露出后松开即刷新
			headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
					: STATUS_PULL_TO_REFRESH;
			updateHeaderView();
			return true;
		default:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				new RefreshingTask().execute();
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				new HideHeaderTask().execute();
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isAbleToPull() {
		if (listView == null) {
			return false;
		}
		View firstChild = listView.getChildAt(0);
		return firstChild == null
				|| (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0);
	}

	/**
	 * 按当前状态更新下拉头的箭头、进度条和文字
	 */
	private void updateHeaderView() {
		if (lastStatus == currentStatus) {
			return;
		}
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(currentStatus == STATUS_PULL_TO_REFRESH ? R.string.pull_to_refresh
					: R.string.release_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			rotateArrow();
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		refreshUpdatedAtValue();
		lastStatus = currentStatus;
	}

	/**
	 * 旋转箭头方向：可释放时朝上，其余朝下
	 */
	private void rotateArrow() {
		float fromDegrees = currentStatus == STATUS_RELEASE_TO_REFRESH ? 0f : 180f;
		RotateAnimation animation = new RotateAnimation(fromDegrees, fromDegrees + 180f,
				arrow.getWidth() / 2f, arrow.getHeight() / 2f);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

	/**
	 * 显示上次更新距今的时间
	 */
	private void refreshUpdatedAtValue() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String value;
		if (lastUpdateTime == -1) {
			value = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			value = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			value = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < ONE_HOUR) {
			value = getResources().getString(R.string.updated_at, timePassed / ONE_MINUTE + "分钟");
		} else if (timePassed < ONE_DAY) {
			value = getResources().getString(R.string.updated_at, timePassed / ONE_HOUR + "小时");
		} else {
			value = getResources().getString(R.string.updated_at, timePassed / ONE_DAY + "天");
		}
		updateAt.setText(value);
	}

	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把下拉头滚到完全露出，然后在子线程中通知监听器刷新
	 */
	class RefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int topMargin = headerLayoutParams.topMargin;
			while (topMargin > 0) {
				topMargin = Math.max(topMargin + SCROLL_SPEED, 0);
				publishProgress(topMargin);
				sleep(10);
			}
			currentStatus = STATUS_REFRESHING;
			publishProgress(0);
			if (mListener != null) {
				mListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateHeaderView();
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}
	}

	/**
	 * 隐藏下拉头的异步任务
	 */
	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int topMargin = headerLayoutParams.topMargin;
			while (topMargin > hideHeaderHeight) {
				topMargin = Math.max(topMargin + SCROLL_SPEED, hideHeaderHeight);
				publishProgress(topMargin);
				sleep(10);
			}
			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			headerLayoutParams.topMargin = topMargin;
			header.setLayoutParams(headerLayoutParams);
			lastStatus = currentStatus;
			refreshUpdatedAtValue();
		}
	}
}
