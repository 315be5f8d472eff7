/*
 * Stand-in for the kankan android-wheel WheelView (no registry serves the library): a FrameLayout showing
 * the adapter's view for the current item, with no scrolling; the current item is changed with setCurrentItem.
 * A cyclic wheel wraps an out-of-range index (-1 is the last item); otherwise it is kept within the items.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends FrameLayout {

    private WheelViewAdapter mAdapter;
    private boolean mCyclic;
    private int mCurrentItem;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Kept for the caller; this stand-in shows the current item only.
    public void setVisibleItems(int count) {
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(mCurrentItem);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter.getCount();
        if (mCyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        mCurrentItem = index;

        View cachedView = getChildCount() > 0 ? getChildAt(0) : null;
        View view = mAdapter.getView(index, cachedView, this);
        if (view != cachedView) {
            removeAllViews();
            addView(view);
        }
    }
}
