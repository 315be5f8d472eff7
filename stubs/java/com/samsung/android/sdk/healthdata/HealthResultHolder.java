/*
 * Stand-in for the Samsung Health Data SDK's HealthResultHolder (the SDK is not served by any registry).
 * Holds a result that is handed to the listener on the main thread.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {

    public interface ResultListener<T extends BaseResult> {
        void onResult(T result);
    }

    public static class BaseResult {

        public static final int STATUS_SUCCESSFUL = 1;

        private final int mStatus;

        BaseResult(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    private final T mResult;

    HealthResultHolder(T result) {
        mResult = result;
    }

    public void setResultListener(final ResultListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(mResult);
            }
        });
    }
}
