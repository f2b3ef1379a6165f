/*
 * Shows the bundled EULA page in a WebView and keeps an agree button disabled until the user
 * scrolls near the bottom of that page. onCreateView seeds a URL stack with the EULA address and
 * loads it. MyWebViewClient keeps link navigation inside the WebView and, on each fully loaded
 * page, either resets the stack to the EULA page or pushes the new page onto it. The scroll
 * listener enables the button only while the EULA page is on top, and hasEnabled remembers this so
 * the enabled state comes back when the user returns to the EULA. isOriginalPage lets the host
 * step back through the stack one page at a time.
 */
package com.evlatra.browserframework.EULA;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlatra.browserframework.R;

import java.util.Stack;

public class EULAFragment extends Fragment
{
	private OnEULAClickListener mListener;
	private RelativeLayout mProgress;
	private WebView mWebView;
	/**
	 * Visited URLs, with the EULA page at the bottom and the page currently shown on top.
	 */
	private Stack<String> mUrls;
	private Button agreeBtn;
	private String eula_url = "file:///android_asset/EULA.html";
	/**
	 * Static, so the value from the latest newInstance call applies to every instance and to any
	 * view built after that call.
	 */
	static boolean showAgreeBtn = true;
	/**
	 * Set once the EULA has been scrolled to its end; onPageFinished uses it to re-enable the
	 * button after the user comes back from a linked page.
	 */
	private boolean hasEnabled = false;
	private Context mContext;

	public EULAFragment()
	{
		// Required empty public constructor
	}

	public void setOnEULAClickListener (OnEULAClickListener listener)
	{
		this.mListener = listener;
	}

	public static EULAFragment newInstance (boolean show)
	{
		EULAFragment fragment = new EULAFragment();
		showAgreeBtn = show;

		return fragment;
	}

	@Override
	public void onAttach (Context context)
	{
		super.onAttach(context);
		mContext = context;
	}

	/**
	 * Reports whether a Context is available, falling back to the host activity when onAttach has
	 * not stored one.
	 */
	private boolean checkContext()
	{
		if (mContext == null)
			mContext = getActivity();

		return mContext != null;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_eula_agreement, container, false);
		mProgress = (RelativeLayout) view.findViewById(R.id.progress_view);
		mProgress.setVisibility(View.VISIBLE);
		mWebView = (WebView) view.findViewById(R.id.eula_webview);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
		params.setMargins(10, 20, 10, 0);
		mWebView.setLayoutParams(params);

		String url = eula_url;
		mUrls = new Stack<String>();
		mUrls.push(url);
		mWebView.loadUrl(url);
		agreeBtn = (Button) view.findViewById(R.id.agree_btn);
		agreeBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				if (mListener == null)
				{
					if (checkContext())
						Toast.makeText(mContext, "Not set listener yet!!", Toast.LENGTH_SHORT).show();
					return;
				}

				mListener.OnAgreeBtnClick();
			}
		});

		// Starts disabled whatever its visibility, so the user must scroll the EULA first.
		agreeBtn.setEnabled(false);
		if (false == showAgreeBtn)
			agreeBtn.setVisibility(View.GONE);
		else
			agreeBtn.setVisibility(View.VISIBLE);

		// Enable the agree button once the EULA page is scrolled to (near) its bottom
		mWebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				// getContentHeight is in CSS pixels, so it is multiplied by the zoom scale before
				// it is compared with the view's pixel height and scroll offset.
				int contentHeight = (int) Math.floor(mWebView.getContentHeight() * mWebView.getScale());
				int webViewHeight = mWebView.getMeasuredHeight();
				int webViewScrollY = mWebView.getScrollY();
				// Passes within 80 pixels of the end: for example, content 3000, view 1000 and
				// scrollY 1930 give 2930 >= 2920.
				if (webViewScrollY + webViewHeight >= contentHeight - 80)
				{
					if (isOriginalPageWithoutPop())
					{
						hasEnabled = true;
						enableAgreeBtn(true);
					}
				}
			}
		});

		return view;
	}

	/**
	 * The enabled state is applied even without a Context; only the text colour change needs one.
	 */
	public void enableAgreeBtn (boolean enable)
	{
		agreeBtn.setEnabled(enable);

		if (!checkContext())
			return;
		if(enable)
			agreeBtn.setTextColor(mContext.getResources().getColor(R.color.c_06));
		else
			agreeBtn.setTextColor(mContext.getResources().getColor(R.color.c_04));
	}

	/**
	 * Check if is original page without stack remove.
	 * For checking purpose while enable agree button.
	 */
	public boolean isOriginalPageWithoutPop ()
	{
		if (mUrls == null || mUrls.isEmpty())
			return true;

		return eula_url.equals(mUrls.peek());
	}

	/**
	 * Steps back one page. If the top entry is not the EULA, it is popped, the new top is reloaded
	 * and the method returns false; for example, [EULA, A, B] becomes [EULA, A] and A loads. It
	 * returns true when the EULA is already on top, when the stack is null or empty, or when
	 * popping leaves nothing to load.
	 */
	public boolean isOriginalPage ()
	{
		boolean original = true;
		if (mUrls != null && !mUrls.isEmpty())
		{
			String lastUrl = mUrls.peek();

			if (!eula_url.equals(lastUrl))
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
			// Loads every link in this same WebView; returning true tells WebView the load has
			// already been handled.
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
			// Ignores finish callbacks that arrive before the load reports 100 percent progress.
			if (mWebView.getProgress() == 100)
			{
				mProgress.setVisibility(View.INVISIBLE);

				if (mUrls == null)
					return;

				if (url == null)
					return;

				if (eula_url.equals(url))
				{
					// Reaching the EULA collapses the history to that single entry, so the scroll
					// check sees it on top again.
					mUrls.clear();
					mUrls.push(url);
					if (true == showAgreeBtn)
					{
						agreeBtn.setVisibility(View.VISIBLE);
						if(hasEnabled)
							enableAgreeBtn(true);
						else
							enableAgreeBtn(false);
					}
				}
				else
				{
					agreeBtn.setVisibility(View.GONE);

					if (mUrls.isEmpty())
						return;

					// Skips the push when the page equals the current top, as when isOriginalPage
					// reloads the parent page.
					if (!url.equals(mUrls.peek()))
						mUrls.push(url);
				}
			}
		}
	}

	public interface OnEULAClickListener
	{
		void OnAgreeBtnClick();
	}
}
