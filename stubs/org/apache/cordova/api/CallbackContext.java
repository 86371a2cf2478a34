// Stand-in for the Cordova 2 API, which no registry serves: answers one call of the page's script under its callback id.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        send(true, 1, JSONObject.quote(message));
    }

    public void success() {
        send(true, 1, "null");
    }

    public void error(String message) {
        send(false, 9, JSONObject.quote(message));
    }

    /**
     * Each call reaches the page, unlike Cordova, which ignores results sent after a callback has
     * finished.
     */
    private void send(boolean success, int status, String message) {
        webView.loadUrl("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status + ",[" + message + "],false);");
    }
}
