// Small stand-in for the pull-to-refresh library's XListView, written for this project (called members only).
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a "加载更多" footer (tap, or with auto-load reaching the last row, calls onLoadMore)
 * and pull-down-at-top (more than 50px, then release) calling onRefresh.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_DISTANCE = 50;
	private static final String TEXT_MORE = "加载更多";

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mEnableAutoLoad;
	private LinearLayout mFooter;
	private TextView mFooterText;
	private OnScrollListener mUserScrollListener;
	private boolean mAtEnd;
	private float mDownY = -1;
	private boolean mPulled;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterText = new TextView(context);
		mFooterText.setText(TEXT_MORE);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, 24, 0, 24);
		mFooterText.setVisibility(View.GONE);
		mFooter = new LinearLayout(context);
		mFooter.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mUserScrollListener != null)
					mUserScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				int rows = total - getHeaderViewsCount() - getFooterViewsCount();
				boolean atEnd = rows > 0 && first + visible >= total - getFooterViewsCount();
				if (atEnd && !mAtEnd && mEnableAutoLoad)
					startLoadMore();
				mAtEnd = atEnd;
				if (mUserScrollListener != null)
					mUserScrollListener.onScroll(view, first, visible, total);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** Shows (or hides) the footer row; hidden, it takes no height and taps on it do nothing. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setText(TEXT_MORE);
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/**
	 * Only clears the pull flag; this stub has no header view, whereas the library's XListView
	 * hides its refresh header again here.
	 */
	public void stopRefresh() {
		mPulled = false;
	}

	public void stopLoadMore() {
		mFooterText.setText(TEXT_MORE);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad)
			return;
		mFooterText.setText("正在加载...");
		if (mListener != null)
			mListener.onLoadMore();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** Watches every touch (also those a row would take) for a pull down at the top. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && mEnablePullRefresh && atTop() && ev.getY() - mDownY > PULL_DISTANCE)
				mPulled = true;
			break;
		case MotionEvent.ACTION_UP:
			boolean refresh = mPulled && mEnablePullRefresh;
			mDownY = -1;
			mPulled = false;
			if (refresh && mListener != null)
				mListener.onRefresh();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			mPulled = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
