/*
 * Stand-in for the kankan android-wheel AbstractWheelTextAdapter, in the modified form the app calls
 * (no registry serves the library). getView inflates the item resource and sets getItemText on the
 * item text view (the item view itself when no item text resource is set).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private Context mContext;
    private int mItemResource;
    private int mItemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mContext = context;
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getView(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
        }
        TextView textView = (TextView) (mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view);
        textView.setText(getItemText(index));
        return view;
    }
}
