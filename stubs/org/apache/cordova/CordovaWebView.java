// Stand-in for the Cordova 2 API, which no registry serves: the WebView that runs the pages and bridges their
// script to the plug-ins. The page's script calls _cordovaNative.exec(service, action, callbackId, argsJson);
// answers come back as cordova.callbackFromNative(callbackId, true, 1, [message], false), and errors as
// cordova.callbackFromNative(callbackId, false, 9, [message], false).
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebView extends WebView {
    public PluginManager pluginManager;
    private final CordovaInterface cordova;

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cordova = (CordovaInterface) context;
        pluginManager = new PluginManager(this, cordova);
        addJavascriptInterface(new JsBridge(), "_cordovaNative");
    }

    /** A javascript: URL runs as script in the current page, which keeps its URL. */
    @Override
    public void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            super.loadUrl(url);
        }
    }

    /** Lets the page go as its screen closes. */
    public void handleDestroy() {
        // This stub only blanks the page; Cordova's handleDestroy also fires the page's destroy
        // event and tells the plug-ins.
        loadUrl("about:blank");
    }

    public class JsBridge {

        /** Called from the page's script, off the UI thread: the plug-in runs on the UI thread. */
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pluginManager.exec(service, action, callbackId, arguments);
                }
            });
        }
    }
}
