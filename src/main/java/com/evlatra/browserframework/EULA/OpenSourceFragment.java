/*
 * Shows, in a WebView, the web page whose address is passed to newInstance, and keeps its own
 * history of followed links. onCreateView seeds a URL stack with that address and loads it.
 * MyWebViewClient keeps navigation inside the WebView and, after each full load, resets the stack
 * on the start page or pushes any other page. isOriginalPage steps back one page per call until
 * the start page is on top.
 */
package com.evlatra.browserframework.EULA;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evlatra.browserframework.R;

import java.util.Stack;

public class OpenSourceFragment extends Fragment
{
	private RelativeLayout mProgress;
	private WebView mWebView;
	private Stack<String> mUrls;
	/**
	 * Static, so the URL from the latest newInstance call is shared by every instance.
	 */
	private static String ops_url = "";

	public OpenSourceFragment()
	{
		// Required empty public constructor
	}

	public static OpenSourceFragment newInstance (String url)
	{
		OpenSourceFragment fragment = new OpenSourceFragment();
		ops_url = url;

		return fragment;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		mProgress = (RelativeLayout) view.findViewById(R.id.progress_view);
		mProgress.setVisibility(View.VISIBLE);
		mWebView = (WebView) view.findViewById(R.id.webview);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setPadding(10, 20, 10, 0);

		String url = ops_url;
		mUrls = new Stack<String>();
		mUrls.push(url);
		mWebView.loadUrl(url);

		return view;
	}

	/**
	 * Pops a top page that is not the start page and reloads the one below it, returning false;
	 * returns true once the start page is on top or nothing is left to load.
	 */
	public boolean isOriginalPage ()
	{
		boolean original = true;
		if (mUrls != null && !mUrls.isEmpty())
		{
			String lastUrl = mUrls.peek();

			if (!ops_url.equals(lastUrl))
			{
				mUrls.pop();
				String parentUrl;

				if (!mUrls.isEmpty())
				{
					parentUrl = mUrls.peek();
					mWebView.loadUrl(parentUrl);
					original = false;
				}
			}
		}

		return original;
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url)
		{
			// Keeps link loads in this WebView; returning true marks the load as handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon)
		{
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished (WebView view, String url)
		{
			// Ignores finish callbacks that come before the load reaches 100 percent.
			if (mWebView.getProgress() == 100)
			{
				mProgress.setVisibility(View.INVISIBLE);

				if (mUrls == null)
					return;

				if (url == null)
					return;

				if (ops_url.equals(url))
				{
					mUrls.clear();
					mUrls.push(url);
				}
				else
				{
					if (mUrls.isEmpty())
						return;

					// Avoids pushing the parent a second time when isOriginalPage reloads it.
					if (!url.equals(mUrls.peek()))
						mUrls.push(url);
				}
			}
		}
	}
}
