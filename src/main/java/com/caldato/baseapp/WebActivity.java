/*
 * Shows the page given in the ARG_URL extra inside a WebView with JavaScript and zoom enabled and
 * the cache bypassed. A search bar above it opens SearchActivity with its text. The WebViewClient
 * loads http and https links inside the view and hands every other scheme to other apps. The
 * progress bar is hidden when a page finishes. The bar's text and editing state survive recreation
 * through the saved bundle. _startInEditMode carries the editing state from onPause or the saved
 * bundle to the next onResume, which re-enters edit mode once. The bar is registered as a filter
 * listener only between onResume and onPause.
 */
package com.caldato.baseapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DisplayUtil;

/**
 * An activity that displays a web page in a WebView.
 */
public class WebActivity extends BaseFragmentActivity implements SearchBar.SearchBarListener
{
	/**
	 * Intent extra holding the URL to open; the page is loaded only when this extra is present.
	 */
	public static final String ARG_URL = "ARG_URL";

	private SearchBar 		_sb;
	/**
	 * Set from saved state or in onPause; read and cleared in onResume.
	 */
	private boolean			_startInEditMode;
	
	private static final String 	ARG_START_IN_EDIT_MODE 		= 	"ARG_START_IN_EDIT_MODE";
	private static final String 	ARG_CURRENT_SEARCH_STRING	= 	"ARG_CURRENT_SEARCH_STRING";
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		// show the progress bar until loading is complete
		final View progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		
              WebView webView = (WebView) findViewById(R.id.webView);
              WebSettings settings = webView.getSettings();
              settings.setSupportZoom(true);
              settings.setJavaScriptEnabled(true);
              // Every load goes to the network instead of the WebView cache.
              settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
              settings.setDefaultTextEncodingName("UTF-8");
              settings.setUseWideViewPort(true);
              settings.setLoadWithOverviewMode(true);
              settings.setBuiltInZoomControls(true);
              webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
              // An initial scale of 1 percent leaves the starting zoom to the wide-viewport and
              // overview-mode settings above.
              webView.setInitialScale(1);

              webView.setWebViewClient(new WebViewClient()
              {
         		@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
         		{
					// mailto: links are sent as ACTION_SENDTO so a mail composer handles them;
					// every other non-http(s) link goes out as ACTION_VIEW.
					if (!URLUtil.isNetworkUrl(url))
					{
		                // Mail to link, or a link for another app (tel:, market:, ...)
						Intent i = new Intent(MailTo.isMailTo(url) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(url));
						try
						{
							startActivity(i);
						}
						catch (ActivityNotFoundException e)
						{
							// no app on the device takes the link: stay on the page
						}
		            }
		            else
		            {
		                // URL
		            	view.loadUrl(url);
		            }
		            // Because true is returned for http(s) too, those pages load only through the
		            // explicit view.loadUrl call above.
		            return true; // stops all default behaviors
				}
         		
         		@Override
         		public void onPageStarted(WebView view, String url, Bitmap favicon)
         		{
         			super.onPageStarted(view, url, favicon);
         		}
         		
         		@Override
         		public void onPageFinished(WebView view, String url)
         		{
         			progressBar.setVisibility(View.GONE);
         			super.onPageFinished(view, url);
         		}
              });       

               if (getIntent().hasExtra(ARG_URL))
            	{
            	   	String url = getIntent().getStringExtra(ARG_URL);
            		webView.loadUrl(url);
            	}
            	
              _sb = (SearchBar) findViewById(R.id.searchBar);
      		_sb.setListener(this);
      		
      		// Tablets switch the search bar to BUTTON_MODE; other devices keep the bar's initial
      		// mode.
      		if (DisplayUtil.isTabletDevice(this))
      		{
      			_sb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
      		}
              
            // Restores what onSaveInstanceState stored. Editing itself is resumed later, in
            // onResume, after the bar is registered and updated.
            if (savedInstanceState != null)
    		{
            	   _sb.setText(savedInstanceState.getString(ARG_CURRENT_SEARCH_STRING));
            	_startInEditMode = savedInstanceState.getBoolean(ARG_START_IN_EDIT_MODE);
    		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString(ARG_CURRENT_SEARCH_STRING, _sb.getText());
		// Saved so a recreated activity reopens the editor in onResume.
		outState.putBoolean(ARG_START_IN_EDIT_MODE, _sb.isEditing());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Pairs with the unregister call in onPause, so the bar gets filter changes only while the
		// activity is resumed.
		AppContext.getInstance().registerFilterListener(_sb);
		
		//update the filter bar when changes are made
		_sb.update(true);
		
		//restore the editing state if necessary
		if (_startInEditMode)
		{
			_sb.startEdit();
			// Cleared so a later resume restarts editing only if onPause records it again.
			_startInEditMode = false;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		AppUtils.hideKeyboard(this);
		AppContext.getInstance().unregisterFilterListener(_sb);
		// Remembered so returning to this activity puts the bar back into edit mode.
		_startInEditMode = _sb.isEditing();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Opens the search screen with the bar's current text under the "ARG_SEARCH" extra. This
	 * activity stays on the back stack.
	 */
	@Override
    public void onSearchStarted()
    {
		Intent i = new Intent(this, SearchActivity.class);
		i.putExtra("ARG_SEARCH", _sb.getText());
		startActivity(i);
    }

    @Override
    public void onSearchEditStarted()
    {
    }
    
    @Override
    public void onSearchEditCanceled()
    {
    }
    
    @Override
	public void onBackPressed()
	{
		// The splash is started before super.onBackPressed finishes this activity, so the app
		// opens in its place.
		if (isTaskRoot())
    	{
    		//that means that the page was loaded from the outside of the app
    		//we should navigate back to the app, or it will finish immediately.
    		Intent i = new Intent(this, SplashActivity.class);
    		startActivity(i);
    	}
    	super.onBackPressed();
	}
}
