/*
 * Drives the app from IndexActivity into StartActivity under Robolectric, checking what the user
 * sees and what the page's script receives. launch() replays the launcher's outgoing intent, so
 * StartActivity gets the shipped params.json. webView() and call() are shared with ZJToolsTest and
 * ViewerActivityTest: they find the CordovaWebView and invoke the ZJTools plug-in through the same
 * _cordovaNative bridge the page uses.
 */
package com.obrobex.bzjgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app as it starts: the launcher, the navigation page, its loading dialog and life cycle. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the app from its launcher, as the device would, and brings up the page it opens. */
    static ActivityController<StartActivity> launch() {
        // setup() runs create, start and resume, so IndexActivity reads params.json and starts
        // StartActivity; that intent is captured, not launched.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        return Robolectric.buildActivity(StartActivity.class, shadowOf(index).getNextStartedActivity()).setup();
    }

    static CordovaWebView webView(Activity activity) {
        CordovaWebView view = activity.findViewById(R.id.viwer);
        // Tries id viwer first and falls back to viewer, so the helper serves each activity's
        // layout.
        return view != null ? view : (CordovaWebView) activity.findViewById(R.id.viewer);
    }

    /** Calls ZJTools through the bridge, as the page's script does, and gives the script that answered. */
    static String call(Activity activity, String action, String args) {
        // Called on the test's main thread, runOnUiThread in the bridge runs the plug-in at once,
        // so its answer is already evaluated when read below.
        CordovaWebView view = webView(activity);
        ((CordovaWebView.JsBridge) shadowOf(view).getJavascriptInterface("_cordovaNative"))
                .exec("ZJTools", action, "ZJTools" + action, args);
        // The answer is the script for callback id ZJTools<action>; if the action answered
        // nothing, this is whatever script ran last.
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void launcherHandsTheShippedParamsToStartActivity() {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        Intent next = shadowOf(index.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The params text must carry defaultUrl equal to Utils.hostUrl, written with one space
        // after the colon.
        assertTrue(next.getStringExtra("params").contains("\"defaultUrl\": \"" + Utils.hostUrl + "\""));
        assertTrue(index.get().isFinishing());
    }

    @Test
    public void navBarHasAButtonPerEntryAndATapLoadsItsUrl() {
        StartActivity start = launch().get();
        // The first page loaded is Utils.hostUrl itself.
        assertEquals(Utils.hostUrl, webView(start).getUrl());
        RadioGroup bar = start.findViewById(R.id.include1);
        assertEquals(0xFF1E88E5, ((ColorDrawable) bar.getBackground()).getColor());
        // One radio button per nav entry, in order 首页, 查询, 帮助.
        assertEquals(3, bar.getChildCount());
        String[] titles = {"首页", "查询", "帮助"};
        int[] icons = {R.drawable.nav_home, R.drawable.search, R.drawable.question};
        for (int i = 0; i < 3; i++) {
            RadioButton button = (RadioButton) bar.getChildAt(i);
            assertEquals(titles[i], button.getText().toString());
            // Slot 1 of getCompoundDrawables is the top drawable, so each icon sits above its
            // title.
            assertEquals(icons[i], shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        bar.getChildAt(1).performClick();
        // The second entry's URL is taken relative to hostUrl, giving hostUrl + search.html.
        assertEquals(Utils.hostUrl + "search.html", webView(start).getUrl());
    }

    @Test
    public void loadingDialogShowsWhileARemotePageLoadsAndAnErrorToasts() {
        StartActivity start = launch().get();
        CordovaWebView view = webView(start);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Page events are fed to the client directly; the dialog is fetched as the latest one
        // shown.
        client.onPageStarted(view, Utils.hostUrl, null);
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中，请稍候...", ((TextView) dialog.findViewById(R.id.loading_tip)).getText().toString());
        client.onPageFinished(view, Utils.hostUrl);
        // onPageFinished dismisses that same dialog.
        assertFalse(dialog.isShowing());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(view, -2, "host lookup", Utils.hostUrl);
        assertEquals("网络连接错误，请稍候重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAndExitMessageFinish() {
        StartActivity start = launch().get();
        // A single ACTION_DOWN of back is enough to finish; no up event is sent.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(start.isFinishing());
        StartActivity other = launch().get();
        other.onMessage("exit", null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void pauseAndResumeReachThePage() {
        // pause and resume must reach the page as Cordova document events through evaluated
        // script, without reloading it, so the URL stays hostUrl.
        ActivityController<StartActivity> controller = launch();
        CordovaWebView view = webView(controller.get());
        controller.pause();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("fireDocumentEvent('pause')"));
        controller.resume();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("fireDocumentEvent('resume')"));
        assertEquals(Utils.hostUrl, view.getUrl());
    }
}
