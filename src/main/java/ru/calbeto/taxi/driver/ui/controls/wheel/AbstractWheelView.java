/*
 * List view that treats its single checked row as the wheel's current item. setViewAdapter
 * installs the adapter and checks row 0 when there are rows. Listeners added with
 * addScrollingListener are told each time the user starts dragging.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.WheelViewAdapter;

/**
 * Scrollable list of the adapter's items with one current item (the first one until the user taps another).
 */
public class AbstractWheelView extends ListView implements AbsListView.OnScrollListener {

    final Vector<OnWheelScrollListener> scrollingListeners = new Vector<OnWheelScrollListener>();

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Single choice mode keeps at most one checked row, and getCurrentItem reads that row.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnScrollListener(this);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        setAdapter(adapter);
        // An empty adapter leaves nothing checked, so getCurrentItem then reports
        // ListView.INVALID_POSITION.
        if (adapter.getCount() > 0) {
            setItemChecked(0, true);
        }
    }

    public int getCurrentItem() {
        return getCheckedItemPosition();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a finger drag notifies; flings and the return to idle do not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
