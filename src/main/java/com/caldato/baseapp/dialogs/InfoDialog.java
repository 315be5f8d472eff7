package com.caldato.baseapp.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.FontUtil;

public class InfoDialog extends PopupDialog {

  public static final String ARG_URL = "ARG_URL";

  /**
   * These fragments are matched by substring in onPageStarted, so a full URL containing one still
   * selects its title.
   */
  public static final String PRIVACY_URL = "caldato.com/info/privacy";

  public static final String TERMS_URL = "caldato.com/info/terms";

  public static final String COMPANY_URL = "caldato.com/about/m-company.jsp";

  public static final String MEDIA_URL = "caldato.com/about/m-media.jsp";

  private String _url;

  private WebView mWebView;

  private View mProgress;

  public static InfoDialog newInstance(String bundleUrl) {
    InfoDialog dialog = new InfoDialog();
    Bundle args = new Bundle();
    args.putString(ARG_URL, bundleUrl);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      _url = getArguments().getString(ARG_URL);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected View getPreparedDialogView(LayoutInflater inflater) {
    View dialogView = inflater.inflate(R.layout.info_dialog, null);

    ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.close_btn);
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    final ImageButton backBtn = (ImageButton)dialogView.findViewById(R.id.back_btn);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only reachable while the button is visible, which onPageFinished allows only when
        // canGoBack() is true.
        mWebView.goBack();
      }
    });

    final TextView title = (TextView)dialogView.findViewById(R.id.info_item_name);
    title.setTypeface(FontUtil.getGeorgia());

    mProgress = dialogView.findViewById(R.id.progress_bar);
    mWebView = (WebView)dialogView.findViewById(R.id.content_view);

    final WebSettings webSettings = mWebView.getSettings();
    // The lowest initial scale together with a wide viewport lets the page lay out at full width
    // and shrink to fit the view.
    mWebView.setInitialScale(1);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The visibility check means the swap happens once per load, not on every progress update
        // below 100.
        if (newProgress < 100 && mProgress.getVisibility() != View.VISIBLE) {
          mProgress.setVisibility(View.VISIBLE);
          mWebView.setVisibility(View.INVISIBLE);
        }
        if (newProgress == 100) {
          mProgress.setVisibility(View.INVISIBLE);
          mWebView.setVisibility(View.VISIBLE);
        }
      }
    });

    mWebView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads go to an external app through ACTION_VIEW instead of loading in the WebView.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean wasMailto = false;
        if (url.startsWith("mailto:")) {
          if (AppUtils.isEmailClientAvailable()) {
            AppUtils.sendEmail(getActivity(), url.substring(7), null, "", null);
          }
          wasMailto = true;
        }

        // True for every mailto URL, even with no email client, so the WebView never tries to load
        // it; other URLs return false and load normally.
        return wasMailto;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // The first match wins; a URL matching none of the four keeps the previous title.
        if (url.contains(PRIVACY_URL)) {
          title.setText(R.string.legal_btn);
        } else if (url.contains(TERMS_URL)) {
          title.setText(R.string.terms_btn);
        } else if (url.contains(COMPANY_URL)) {
          title.setText(R.string.company_btn);
        } else if (url.contains(MEDIA_URL)) {
          title.setText(R.string.media_btn);
        }

        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The tag is true only for the first page after onActivityCreated; setting it false
        // afterwards lets later pages build history.
        if ( (Boolean)view.getTag() ) {
          //we need to clear history only after first redirecting to page
          mWebView.clearHistory();
        }
        view.setTag(false);

        // Re-evaluated after every page, so the button reflects the current history.
        if (view.canGoBack()) {
          backBtn.setVisibility(View.VISIBLE);
        } else {
          backBtn.setVisibility(View.INVISIBLE);
        }
      }
    });

    return dialogView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Clearing the cache, including disk files, makes each opening fetch the page fresh.
    mWebView.clearCache(true);
    mWebView.setTag(true);

    if (_url != null) {
      mWebView.loadUrl("http://" + _url);
    } else {
      mWebView.loadUrl("about:blank");
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Drops navigation history when the dialog closes.
    mWebView.clearHistory();

    super.onDismiss(dialog);
  }

}
