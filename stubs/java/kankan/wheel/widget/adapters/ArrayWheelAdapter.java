/*
 * Stand-in for the kankan android-wheel ArrayWheelAdapter, in the modified form the app calls
 * (no registry serves the library): items are the array's elements, shown with toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, 0, 0);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public T getItem(int index) {
        return mItems[index];
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mItems[index].toString();
    }
}
