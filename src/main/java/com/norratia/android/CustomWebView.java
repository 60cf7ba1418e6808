/*
 * Wraps a WebView in a RelativeLayout and adds two behaviours on top of it: a pull-to-refresh bar,
 * and shifting the layout when the on-screen keyboard appears. The touch listener set up in
 * setupWebView drives the refresh bar through down, move and up events, which share the pulling
 * and touchStartY fields. Once a pull reaches the configured fraction of the view's height, it
 * calls each registered RefreshListener. watchKeyboard must be called explicitly to start tracking
 * the visible display frame. The other public methods forward to the inner WebView, which destroy
 * releases and sets to null.
 */
package com.norratia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashSet;

@SuppressLint("ClickableViewAccessibility")
public class CustomWebView extends RelativeLayout {
	private WebView webView;
	private int visibleHeight = -1;
	private float touchStartY;
	/**
	 * Captured on the first global layout; the keyboard handler only acts once it is non-null.
	 */
	private ViewGroup.LayoutParams originalLayoutParams = null;

	private boolean refreshable = false;
	private boolean pulling = false;
	/**
	 * Pull distance needed for a refresh, as a fraction of this view's height: with 0.3 and a
	 * 1000-pixel-tall view, a refresh needs a 300-pixel pull.
	 */
	private float refreshDistanceFraction = 0.3f;

	interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * A set, so adding the same listener twice registers it once; the order in which listeners are
	 * called is unspecified.
	 */
	private HashSet<RefreshListener> refreshListeners = new HashSet<RefreshListener>();

	public CustomWebView(Context context) {
		super(context);
		webView = new WebView(context);
		setupWebView();
	}

	public CustomWebView(Context context, AttributeSet set) {
		super(context, set);
		webView = new WebView(context, set);
		setupWebView();
	}

	public CustomWebView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		webView = new WebView(context, set, defStyle);
		setupWebView();
	}

	/**
	 * The WebView fills this layout and is added first, so the refresh bar added later draws above
	 * it.
	 */
	private void setupWebView() {
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(Color.TRANSPARENT);
		addView(webView);

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public final boolean onTouch(View v, MotionEvent ev) {
				// A disabled view consumes the event, so the WebView never receives it.
				if (!v.isEnabled()) {
					return true;
				}

				// Scroll by one pixel and back on touch down.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int y = webView.getScrollY();
					webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
					webView.scrollTo(webView.getScrollX(), y);
					break;
				}

				if (refreshable) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pulling = true;
						touchStartY = ev.getY();

						// Creates the bar only if none is present and this layout is not scrolled.
						// It starts zero wide and about 4 pixels per 160 dpi of horizontal density
						// tall, pinned to the top and centred, so it grows outward from the
						// middle.
						if (findViewById(100) == null && getScrollY() == 0) {
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,
									Math.round(getResources().getDisplayMetrics().xdpi
											/ DisplayMetrics.DENSITY_DEFAULT * 4.0f));
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							layoutParams
									.addRule(RelativeLayout.CENTER_HORIZONTAL);
							LinearLayout refreshBar = new LinearLayout(getContext());
							refreshBar.setLayoutParams(layoutParams);
							// The id lets later move and up events find the bar again.
							refreshBar.setId(100);
							refreshBar.setBackgroundResource(Norratia.getResourceIdByName(
									"color", "norratiaButtonActive"));
							addView(refreshBar);
						}
						break;
					case MotionEvent.ACTION_UP:
						pulling = false;
						// Lifting the finger removes the bar whether or not a refresh fired.
						View bar = findViewById(100);
						if (bar != null) {
							removeView(bar);
						}

						break;
					case MotionEvent.ACTION_MOVE:
						// The bar only grows while the page is already at its top, so scrolling up
						// through page content does not count as a pull.
						if (pulling && !webView.canScrollVertically(-1)) {
							LinearLayout refreshBar = findViewById(100);
							if (refreshBar != null) {
								float dy = ev.getY() - touchStartY;
								float percentScrolled = 0;
								// An upward drag moves the start point with the finger: starting
								// at 500 and moving to 450 resets the start to 450, so a later
								// downward pull is measured from the highest point reached.
								if (dy < 0) {
									touchStartY += dy;
									dy = 0;
								}
								// Progress is clamped to 0..1; with height 1000 and fraction 0.3,
								// a 150-pixel pull gives 0.5.
								percentScrolled = dy / (getHeight() * refreshDistanceFraction);
								percentScrolled = Math.min(
										Math.max(percentScrolled, 0), 1);

								// A full pull removes the bar and notifies the listeners; later
								// moves in the same gesture find no bar and do nothing.
								if (percentScrolled == 1.0f) {
									Norratia.Logger.log("CustomWebView", "Reloading page.");
									removeView(refreshBar);
									for (RefreshListener listener : refreshListeners) {
										listener.onRefresh();
									}
								}
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshBar
										.getLayoutParams();
								// Width follows the square root of progress, so the bar grows fast
								// at first: progress 0.25 gives half the view's width.
								layoutParams.width = (int) (Math.pow(percentScrolled, 0.5) * getWidth());
								refreshBar.setLayoutParams(layoutParams);
							}
						}
						break;

					}
				}

				// Returning false leaves the event to the WebView, so scrolling and taps work as
				// usual.
				return false;
			}
		});
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	/**
	 * setTranslationY needs API 11, so older versions register nothing.
	 */
	final void watchKeyboard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			visibleHeight = getVisibleHeight();
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public final void onGlobalLayout() {
					if (originalLayoutParams == null) {
						originalLayoutParams = getLayoutParams();
					}
					if (originalLayoutParams != null) {
						int newVisibleHeight = getVisibleHeight();
						// visibleHeight is only updated when the main view is found; otherwise the
						// same change is checked again on the next layout.
						if (newVisibleHeight != visibleHeight) {
							int rootViewHeight = getRootView().getHeight();
							View v = getRootView().findViewById(
									Norratia.getResourceIdByName("id",
											"norratia_main"));
							if (v != null) {
								int targetHeight = v.getBottom();
								// Example: a root 1920 tall with a visible height of 1200 gives a
								// keyboard of 720; with the main view's bottom at 1800, the
								// translation is 1920 - 720 - 1800 = -600. This lifts the view so
								// that bottom meets the visible edge. A keyboard height of zero
								// restores a translation of 0.
								int keyboardHeight = rootViewHeight
										- newVisibleHeight;
								if (keyboardHeight > 0) {
									setTranslationY(rootViewHeight - keyboardHeight - targetHeight);
								} else {
									setTranslationY(-keyboardHeight);
								}
								Norratia.Logger.log(
										"ClickCorrectWebView",
										"translating by "
												+ keyboardHeight);
								visibleHeight = newVisibleHeight;
							}
						}
					}
				}
			});
		}
	}

	public void addPullToRefreshListener(RefreshListener listener) {
		refreshListeners.add(listener);
	}

	/**
	 * Repeated calls do nothing; afterwards webView is null, so the forwarding methods below must
	 * not be called.
	 */
	public void destroy() {
		if (webView != null) {
			removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	public WebView getWebView() {
		return webView;
	}

	public void loadData(String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void postUrl(String url, byte[] postData) {
		webView.postUrl(url, postData);
	}

	public void removePullToRefreshListener(RefreshListener listener) {
		refreshListeners.remove(listener);
	}

	public void setIsRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setRefreshDistanceHeightFraction(float fraction) {
		this.refreshDistanceFraction = fraction;
	}

	public void setWebViewClient(WebViewClient viewClient) {
		webView.setWebViewClient(viewClient);
	}

}
