/*
 * Stand-in for the kankan android-wheel adapter interface, in the modified form the app calls
 * (getCount / getItem / getView; no registry serves the library). It is what WheelView.setViewAdapter takes.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getCount();

    Object getItem(int index);

    View getView(int index, View cachedView, ViewGroup parent);
}
