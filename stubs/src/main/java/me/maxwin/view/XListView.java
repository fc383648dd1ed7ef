// Stand-in for XListView (me.maxwin.view): a ListView with a refresh header (pull it down or tap it)
// and a 查看更多 footer (tap it), both reported to the IXListViewListener.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_DISTANCE = 120;
	// rows inside the header and footer are hidden, not the header and footer: a ListView keeps room for those
	private final LinearLayout header, footer;
	private final TextView headerText, headerTime, footerText;
	private IXListViewListener listener;
	private boolean pullRefresh = true, refreshing, loading;
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = row(context, "下拉刷新");
		headerTime = row(context, "");
		headerTime.setVisibility(GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(-1, -2));
		header.addView(headerTime, new LinearLayout.LayoutParams(-1, -2));
		// Tapping the header also starts a refresh; the XListView library refreshes only when the
		// header is pulled down.
		header.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header, null, false);
		footer = new LinearLayout(context);
		footerText = row(context, "查看更多");
		footerText.setVisibility(GONE);
		footer.addView(footerText, new LinearLayout.LayoutParams(-1, -2));
		// Loading more starts only on a tap; the library's footer also starts it when the list is
		// pulled up past its end.
		footerText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footerText.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	private TextView row(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		headerText.setVisibility(enable ? VISIBLE : GONE);
		headerTime.setVisibility(enable && headerTime.length() > 0 ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setText("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
		headerTime.setVisibility(pullRefresh ? VISIBLE : GONE);
	}

	private void refresh() {
		if (pullRefresh && !refreshing && listener != null) {
			refreshing = true;
			headerText.setText("正在刷新...");
			listener.onRefresh();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && pullRefresh && !refreshing && getFirstVisiblePosition() == 0) {
				int pulled = (int) (ev.getY() - downY) / 2;
				header.setPadding(0, Math.max(0, pulled), 0, 0);
				headerText.setText(pulled > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = header.getPaddingTop() > PULL_DISTANCE && ev.getAction() == MotionEvent.ACTION_UP;
			// The header snaps back at once; the library scrolls it back with an animation.
			header.setPadding(0, 0, 0, 0);
			downY = -1;
			if (release) {
				refresh();
			} else if (!refreshing) {
				headerText.setText("下拉刷新");
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
