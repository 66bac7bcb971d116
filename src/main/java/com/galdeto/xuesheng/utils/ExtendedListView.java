/*
 * ListView with pull-to-refresh. A header row starts hidden by negative top padding. onTouchEvent
 * tracks a drag that begins while the first row is visible, reveals the header by half the drag
 * distance, and switches between PULL and RELEASE at the header height. Releasing in RELEASE shows
 * the header, enters REFRESHING and calls the listener. Touches stay out of the pull logic until
 * onRefreshComplete hides the header again.
 */
package com.galdeto.xuesheng.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import tech.fentalix.student.R;

/** 下拉刷新列表：第 0 行是刷新头，在顶部下拉超过头部高度后松开即刷新。 */
public class ExtendedListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * These values index TEXTS, so both must keep the same order.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private static final String[] TEXTS = { "下拉刷新", "下拉刷新", "松开刷新", "正在刷新…" };

	private OnRefreshListener mListener;
	private boolean mRefreshable = true;
	private final View mHeader;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private int mState;
	/**
	 * -1 means no drag start has been recorded.
	 */
	private float mStartY = -1;

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.extended_list_header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.tvRefresh);
		// The height comes from the header text view's layout params, so the layout must give it a
		// fixed height.
		mHeaderHeight = mHeaderText.getLayoutParams().height;
		// The header cannot be selected.
		addHeaderView(mHeader, null, false);
		// A top padding equal to minus the height pushes the header fully out of view.
		setState(DONE, -mHeaderHeight);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setIsRefershable(boolean refreshable) {
		mRefreshable = refreshable;
	}

	public void onRefreshComplete() {
		setState(DONE, -mHeaderHeight);
	}

	private void setState(int state, int top) {
		mState = state;
		mHeaderText.setText(TEXTS[state]);
		mHeader.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or when refresh is turned off, touches go only to the normal ListView
		// handling.
		if (mRefreshable && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is recorded only if the gesture begins with the first row visible.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that scrolls the list back to the top starts counting from that moment.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				// The drag is halved, so moving 240 px with a 100 px header gives a pull of 120.
				// That is RELEASE with padding 20, while 100 px gives 50, which is PULL with
				// padding -50.
				int pull = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / 2;
				if (pull > 0) {
					setState(pull >= mHeaderHeight ? RELEASE : PULL, pull - mHeaderHeight);
				} else if (mState != DONE) {
					setState(DONE, -mHeaderHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// A refresh starts only when the finger lifts in RELEASE; a cancel or a short pull
				// hides the header instead.
				if (mState == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					// Zero padding shows the whole header, which stays visible until
					// onRefreshComplete.
					setState(REFRESHING, 0);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setState(DONE, -mHeaderHeight);
				}
				break;
			}
		}
		// Every event still reaches ListView, so scrolling works alongside the pull tracking.
		return super.onTouchEvent(ev);
	}
}
