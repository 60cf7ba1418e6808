/*
 * Robolectric tests of CustomWebView inside a fully set-up AppActivity. They cover pull-to-refresh
 * driven by synthetic touches on the inner WebView, the shift that keeps the norratia_main view
 * above a shrunken display, and the forwarding of WebView calls until destroy. setUp attaches the
 * view full-screen and idles the main looper before tests read its size, then registers a listener
 * that counts refreshes.
 */
package com.norratia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {
    private Activity activity;
    private CustomWebView view;
    private int refreshes;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        view = new CustomWebView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs the pending main-looper work so the view is laid out before tests derive pull
        // distances from its height and width.
        shadowOf(Looper.getMainLooper()).idle();
        view.addPullToRefreshListener(() -> refreshes++);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Touches go to the inner WebView, not to the container, at x 10 with the same down and
        // event time.
        view.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void pullGrowsTheBarAndRefreshesOncePerFullPull() {
        view.setIsRefreshable(true);
        // A full pull is 30% of the view height; for a 1000-pixel-high view it is a 300-pixel
        // drag.
        float fullPull = view.getHeight() * 0.3f;
        touch(MotionEvent.ACTION_DOWN, 10);
        // Id 100 is where the bar is expected as soon as a refreshable pull starts.
        View bar = view.findViewById(100);
        assertNotNull(bar);

        touch(MotionEvent.ACTION_MOVE, 10 + fullPull / 4);
        // A quarter of a full pull is expected to give a bar half the view's width. For a 600-wide
        // view with a 300-pixel full pull, a 75-pixel drag expects width 300.
        assertEquals(view.getWidth() / 2, bar.getLayoutParams().width);

        touch(MotionEvent.ACTION_MOVE, 10 + fullPull);
        // The full pull removes the bar and refreshes. This further move past it must not refresh
        // again, so the count stays 1.
        touch(MotionEvent.ACTION_MOVE, 20 + fullPull);
        assertNull(view.findViewById(100));
        assertEquals(1, refreshes);

        touch(MotionEvent.ACTION_UP, 20 + fullPull);
        // A later tap and release must leave no bar behind.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        assertNull(view.findViewById(100));
    }

    @Test
    public void notRefreshableShowsNoBar() {
        // setIsRefreshable is not called here, so even a drag of the whole height must show no bar
        // and cause no refresh.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + view.getHeight());
        assertNull(view.findViewById(100));
        assertEquals(0, refreshes);
    }

    @Test
    public void keyboardShiftKeepsTheMainViewAboveIt() {
        View main = new View(activity);
        // The id is looked up by name through Norratia, which AppActivity's onCreate has given its
        // context.
        main.setId(Norratia.getResourceIdByName("id", "norratia_main"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        // With height 100, the main view's bottom ends 50 pixels above the root's bottom.
        params.topMargin = view.getRootView().getHeight() - 150;
        activity.addContentView(main, params);
        shadowOf(Looper.getMainLooper()).idle();
        view.watchKeyboard();

        // Shrinking the display by 400 pixels plays the keyboard. Main's bottom (root minus 50) is
        // then 350 below the visible height (root minus 400), so the expected translation is -350.
        int visibleHeight = view.getRootView().getHeight() - 400;
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
        // The global-layout callback that watchKeyboard is expected to listen to is fired directly
        // after the resize.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(visibleHeight - main.getBottom(), view.getTranslationY(), 0f);
    }

    @Test
    public void webViewCallsReachTheWebViewUntilDestroyed() {
        WebView webView = view.getWebView();
        WebViewClient client = new WebViewClient();
        view.setWebViewClient(client);
        view.loadUrl("https://example.org/");
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        view.loadData("<p>hi</p>", "text/html", "utf-8");
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadData().data);
        assertSame(client, shadowOf(webView).getWebViewClient());
        assertNotNull(view.getSettings());

        // After destroy, the WebView must be destroyed and detached, and getWebView must return
        // null.
        view.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());
        assertNull(view.getWebView());
    }
}
