// Stand-in for the com.aa pull-to-refresh swipe-menu list: a ListView with a refresh header, a load-more footer and a menu per row (opened by a leftward fling or openMenu).
package com.aa.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aa.android.widget.swipemenu.b.a;
import com.aa.android.widget.swipemenu.b.b;

import java.util.List;

public class PullToRefreshSwipeMenuListView extends ListView {
    private final TextView header, footer;
    private final GestureDetector gestures;
    private final float pullDistance;
    private com.aa.android.widget.pulltorefresh.a.a listener;
    private com.aa.android.widget.swipemenu.c.a menuCreator;
    private com.aa.android.widget.swipemenu.c.d menuListener;
    private boolean refreshing, loadingMore;
    private int openPosition = -1;
    private float downY;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 80 * getResources().getDisplayMetrics().density;
        header = statusView(false);
        footer = statusView(true);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullRefreshEnable(true);
        setPullLoadEnable(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
                if (down == null || Math.abs(vx) <= Math.abs(vy)) return false;
                int position = pointToPosition((int) down.getX(), (int) down.getY()) - getHeaderViewsCount();
                if (vx < 0) openMenu(position);
                else closeMenu();
                return true;
            }
        });
    }

    private TextView statusView(boolean atEnd) {
        TextView text = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(android.view.Gravity.CENTER);
        FrameLayout holder = new FrameLayout(getContext()); // a GONE text leaves an empty, flat row
        holder.addView(text);
        if (atEnd) addFooterView(holder, null, false);
        else addHeaderView(holder, null, false);
        return text;
    }

    public void setXListViewListener(com.aa.android.widget.pulltorefresh.a.a listener) {
        this.listener = listener;
    }

    public void setMenuCreator(com.aa.android.widget.swipemenu.c.a creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(com.aa.android.widget.swipemenu.c.d listener) {
        menuListener = listener;
    }

    public void setPullRefreshEnable(boolean enabled) {
        header.setVisibility(enabled ? VISIBLE : GONE);
        header.setText(refreshing ? "正在刷新…" : "下拉刷新");
    }

    public void setPullLoadEnable(boolean enabled) {
        footer.setVisibility(enabled ? VISIBLE : GONE);
        footer.setText(loadingMore ? "正在加载…" : "点击加载更多");
    }

    /** Shows the refresh header busy and asks the listener to reload (as a pull down at the top does). */
    public void startRefresh() {
        if (refreshing || header.getVisibility() != VISIBLE) return;
        refreshing = true;
        header.setText("正在刷新…");
        if (listener != null) listener.a();
    }

    /** Shows the footer busy and asks the listener for the next page (as a tap on the footer does). */
    public void startLoadMore() {
        if (loadingMore || footer.getVisibility() != VISIBLE) return;
        loadingMore = true;
        footer.setText("正在加载…");
        if (listener != null) listener.b();
    }

    /** Ends a refresh. */
    public void a() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    /** Ends a load of more. */
    public void b() {
        loadingMore = false;
        footer.setText("点击加载更多");
    }

    /** Shows the menu of the row at this adapter position (the only open one). */
    public void openMenu(int position) {
        openPosition = position;
        invalidateViews();
    }

    public void closeMenu() {
        openPosition = -1;
        invalidateViews();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && getFirstVisiblePosition() == 0 && event.getY() - downY > pullDistance) {
            startRefresh();
        }
        return super.onTouchEvent(event);
    }

    /** Puts each row of the app's adapter beside its menu, shown only for the open row. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View content = inner.getView(position, row.content, row);
            if (content != row.content) {
                if (row.content != null) row.removeView(row.content);
                row.content = content;
                row.addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            row.position = position;
            row.menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
            return row;
        }
    }

    private class Row extends LinearLayout {
        final a menu = new a();
        final LinearLayout menuView;
        View content;
        int position;

        Row(Context context) {
            super(context);
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            menuView = new LinearLayout(context);
            if (menuCreator != null) menuCreator.a(menu);
            List<b> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                View item = items.get(i).createView();
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                        if (menuListener != null) menuListener.a(position, menu, index);
                    }
                });
                menuView.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}
