// Stand-in for the Cordova 2 API, which no registry serves: the base of the screens' WebViewClient. The screens
// override the page events themselves; this stand-in adds nothing to WebViewClient.
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {

    /**
     * This stub drops both arguments; Cordova's constructor keeps them.
     */
    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
