/*
 * Stand-in for the kankan android-wheel NumericWheelAdapter, in the modified form the app calls
 * (no registry serves the library): items are the Integers min..max, shown with the optional format.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMin;
    private final int mMax;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context, 0, 0);
        mMin = min;
        mMax = max;
        mFormat = format;
    }

    @Override
    public int getCount() {
        return mMax - mMin + 1;
    }

    @Override
    public Integer getItem(int index) {
        return mMin + index;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = getItem(index);
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }
}
