// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written from the
// app's callers (SimpleChatMainActivity).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows hide a menu of buttons at their right end. Each row the adapter gives is
 * wrapped in a horizontal LinearLayout: the row itself (taking the free width), then the row's
 * menu (one TextView per SwipeMenuItem, built by the SwipeMenuCreator), hidden until shown.
 *
 * A horizontal drag to the left on a row shows that row's menu (openMenu) and hides any other; a
 * drag to the right, or a touch anywhere but on the open menu, hides it. A drag that shows or
 * hides a menu is cancelled for the list, so it does not also click or scroll. A tap on a menu
 * button calls OnMenuItemClickListener.onMenuItemClick(row position, row menu, item index) and
 * then hides the menu. A plain tap on a row still reaches the OnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Rows built afterwards get their menu from this creator.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Shows the menu of the row at this adapter position and hides any other. A leftward drag on
     * a row calls this.
     */
    private void openMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                ((MenuRow) getChildAt(i)).showMenu();
            }
        }
    }

    private void closeMenu() {
        openMenu(INVALID_POSITION);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                if (openPosition != INVALID_POSITION && !isOnOpenMenu(downX, downY)) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    if (dx < 0) {
                        openMenu(pointToPosition((int) downX, (int) downY) - getHeaderViewsCount());
                    } else {
                        closeMenu();
                    }
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
        }
        // The rest of a swipe gesture is kept from the list and its rows.
        return swiping || super.dispatchTouchEvent(event);
    }

    private boolean isOnOpenMenu(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && ((MenuRow) child).position == openPosition) {
                View menuView = ((MenuRow) child).menuView;
                return x >= child.getLeft() + menuView.getLeft() && x < child.getLeft() + menuView.getRight()
                        && y >= child.getTop() && y < child.getBottom();
            }
        }
        return false;
    }

    /**
     * One list row: the adapter's view, then its menu.
     */
    private class MenuRow extends LinearLayout {

        private final SwipeMenu menu = new SwipeMenu();
        private final LinearLayout menuView;
        private View content;
        private int position;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createButton(menu.getMenuItems().get(i), i));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        private TextView createButton(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(item.getTitleSize());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                    closeMenu();
                }
            });
            return button;
        }

        void bind(int position, View content) {
            this.position = position;
            if (content != this.content) {
                if (this.content != null) {
                    removeView(this.content);
                }
                ViewGroup.LayoutParams params = content.getLayoutParams();
                addView(content, 0, new LayoutParams(0, params == null ? LayoutParams.WRAP_CONTENT : params.height, 1));
                this.content = content;
            }
            showMenu();
        }

        void showMenu() {
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }

    /**
     * Hands every call to the app's adapter, but wraps each row view in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
