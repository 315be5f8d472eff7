/*
 * Base for headless fragments that each run one BaseHTTPRequest and relay its outcome to the host
 * activity. doRequest adds the fragment under a tag and stores that tag in its arguments; onCreate
 * builds the request via getRequest and keeps the tag. onResume starts the request with an
 * optional ProgressDialog, and onPause cancels both. Each terminal callback removes the tagged
 * fragment and closes the dialog before calling the subclass handler.
 */
package com.caldato.baseapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public abstract class RequestFragment extends Fragment implements HTTPServiceProxyListener
{
    public static final String ARG_DIALOG_TITLE = "ARG_DIALOG_TITLE";
    public static final String ARG_NO_DIALOG = "ARG_NO_DIALOG";

    private static final String REQUEST_DEFAULT_FRAGMENT_TAG = "REQUEST_DEFAULT_FRAGMENT_TAG";
    private static final String ARG_CUSTOM_TAG = "ARG_CUSTOM_TAG";

    private static final String LOG_TAG = RequestFragment.class.getSimpleName();

    private BaseHTTPRequest request;

    private ProgressDialog dialog;
    private String dialogTag;

    public static void doRequest(final FragmentManager manager, final RequestFragment requestFragment)
    {
        doRequest(REQUEST_DEFAULT_FRAGMENT_TAG, manager, requestFragment);
    }

    public static void doRequest(String tag, final FragmentManager manager, final RequestFragment requestFragment)
    {
        // Fragments created without arguments still get a Bundle, since the tag is written into it
        // below and onCreate and onResume read it.
        if (requestFragment.getArguments() == null)
            requestFragment.setArguments(new Bundle());

        try
        {
            requestFragment.getArguments().putString(ARG_CUSTOM_TAG, tag);
            final FragmentTransaction ft = manager.beginTransaction();
            // The add is committed even after the host has saved its state; any exception is only
            // logged, so the caller is not told the request never started.
            ft.add(requestFragment, tag).commitAllowingStateLoss();
        }
        catch(Exception ex)
        {
            Log.e(LOG_TAG, "Failed to make request", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //host activity can destroy so we can preserve this fragment and finish this task
        this.setRetainInstance(true);

        request = getRequest(getArguments());

        dialogTag = getArguments().getString(ARG_CUSTOM_TAG);
    }

    private void cancelDialog()
    {
        if (dialog != null)
            dialog.cancel();
    }

    private void showDialog()
    {
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // the dialog belongs to the current host activity, which is a new one after a rotation
        final boolean needDialog = !getArguments().getBoolean(ARG_NO_DIALOG, false);

        if (needDialog)
        {
            // The dialog is rebuilt for the current activity on each resume; with ARG_NO_DIALOG
            // true it stays null, and showDialog and cancelDialog do nothing.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle(getArguments().getString(ARG_DIALOG_TITLE));
        }
        request.setTaskListener(this);
        request.execute(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        request.detachTaskListener();
        request.cancel();
        cancelDialog();
    }

    /**
     * Detaches and cancels the request, then removes this fragment and closes the dialog;
     * stopRequest itself calls none of the subclass handlers.
     */
    public void stopRequest()
    {
        request.detachTaskListener();
        request.cancel();
        closeFragment();
    }

    protected void closeFragment()
    {
        // Works on the current activity's support manager; the transaction is committed even when
        // no fragment has the tag, and the dialog is closed in either case.
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null)
            ft.remove(prev);

        ft.commit();

        cancelDialog();
    }

    /**
     * Final so subclasses cannot skip cleanup: the fragment is removed and the dialog closed
     * before the subclass handler runs with the stored tag; the other two terminal callbacks
     * follow the same order.
     */
    @Override
    public final void onSystemError(final HTTPServiceProxy sender, final Exception ex)
    {
        closeFragment();
        onSystemError(dialogTag, sender, ex);
    }

    @Override
    public final void onResponse(final HTTPServiceProxy sender, final Object response)
    {
        closeFragment();
        onServiceResponse(dialogTag, sender, response);
    }

    @Override
    public final void onError(final HTTPServiceProxy sender, final Object error)
    {
        closeFragment();
        onError(dialogTag, sender, error);
    }

    @Override
    public void onStartService(final HTTPServiceProxy sender, final boolean firstStart)
    {
        showDialog();
    }

    @Override
    public void onInProgress(final HTTPServiceProxy sender)
    {
        showDialog();
    }

    /**
     * Called from onCreate with the arguments Bundle; onResume, onPause and stopRequest use the
     * result without a null check.
     */
    protected abstract BaseHTTPRequest getRequest(final Bundle args);

    protected abstract void onServiceResponse(final String dialogTag,
                                              final HTTPServiceProxy sender, final Object response);

    protected abstract void onError(final String dialogTag,
                                    final HTTPServiceProxy sender, final Object error);

    protected abstract void onSystemError(final String dialogTag,
                                          final HTTPServiceProxy sender, final Exception ex);
}
