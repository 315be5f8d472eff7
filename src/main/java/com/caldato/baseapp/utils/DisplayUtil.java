/*
 * Reports tablet and 600dp-smallest-width flags from boolean resources, and returns the default
 * display's size in pixels. Uses Display.getSize on API 13 and later, and getWidth/getHeight on
 * older versions.
 */
package com.caldato.baseapp.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.caldato.baseapp.R;

public class DisplayUtil {

	public static boolean isTabletDevice(Context ctx) {
		// The value comes from R.bool.isTablet, so it depends on which resource qualifier folder
		// matches the device.
		return ctx.getResources().getBoolean(R.bool.isTablet);
	}

	public static boolean isSmallestWidth600dp(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.isSmallestWidth600);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getScreenSizeV13Support(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();	
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	
	@SuppressWarnings("deprecation")
	private static Point getScreenSizeLegacySupport(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return new Point(display.getWidth(), display.getHeight());
	}
	
	public static Point getScreenSize(Context ctx) {
		// Picks the implementation at runtime, so the API 13 method is never called on older
		// platforms.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? getScreenSizeV13Support(ctx) : getScreenSizeLegacySupport(ctx);
	}
}
