/*
 * Checks ViewerActivity's WebViewClient in three ways. A failed load must switch to the bundled
 * error page, carrying the failing URL. The loading dialog must still appear for a real page
 * afterwards. http requests whose path names a file under assets/www must be answered from the
 * assets. The page's view is found with StartActivityTest.webView.
 */
package com.obrobex.bzjgt;

import static com.obrobex.bzjgt.StartActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    @Test
    public void aLoadErrorShowsTheErrorPageWithTheFailingUrl() {
        // targetUrl names the page the viewer opens, here relative to Utils.hostUrl.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("targetUrl", Utils.hostUrl + "a.html");
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        WebView view = webView(viewer);
        // The failing URL differs from targetUrl; the error page must get the failing one, query
        // included.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", Utils.hostUrl + "a.html?x=1");
        assertEquals("网络连接错误，请稍候重试", ShadowToast.getTextOfLatestToast());
        // The failing URL is percent-encoded whole into the redirect_url parameter of the asset
        // error page.
        assertEquals("file:///android_asset/www/error.html?redirect_url=https%3A%2F%2Fservice.example%2Fa.html%3Fx%3D1",
                view.getUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The error page's own start comes first, then a real page; after the real one the latest
        // dialog must be showing.
        client.onPageStarted(view, view.getUrl(), null);
        client.onPageStarted(view, Utils.hostUrl + "a.html?x=1", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void httpResourcesShippedInWwwAreServedFromTheAssets() throws Exception {
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class,
                new Intent().putExtra("targetUrl", Utils.hostUrl)).setup().get();
        WebView view = webView(viewer);
        // Only the path counts: /error.html on any host is served from assets/www with a text/html
        // MIME type.
        WebResourceResponse response = shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, "http://cdn.example/error.html");
        assertEquals("text/html", response.getMimeType());
        // Comparing available() of both streams checks the served data has the asset file's
        // length.
        assertEquals(viewer.getAssets().open("www/error.html").available(), response.getData().available());
        // A path with no matching asset gives null, which leaves the WebView to load it normally.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://cdn.example/missing.html"));
    }

    @Test
    public void assetExistsOnlyForShippedFiles() {
        // The path is given with its leading slash, as it appears in a URL.
        assertTrue(ViewerActivity.assetExists(RuntimeEnvironment.getApplication(), "/error.html"));
        assertFalse(ViewerActivity.assetExists(RuntimeEnvironment.getApplication(), "/missing.html"));
    }
}
