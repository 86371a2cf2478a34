// Stand-in for the Cordova 2 API, which no registry serves: creates the plug-ins named in res/xml/config.xml
// (<plugin name="..." value="class"/>), each once, runs their actions and hands the screen's events on to them.
package org.apache.cordova;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, String> classNames = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        Resources res = cordova.getActivity().getResources();
        XmlResourceParser xml = res.getXml(res.getIdentifier("config", "xml", cordova.getActivity().getPackageName()));
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
                    classNames.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml can't be read", e);
        }
    }

    public void exec(String service, String action, String callbackId, String arguments) {
        try {
            CordovaPlugin plugin = plugins.get(service);
            if (plugin == null) {
                plugin = (CordovaPlugin) Class.forName(classNames.get(service)).getDeclaredConstructor().newInstance();
                plugin.cordova = cordova;
                plugin.webView = webView;
                plugins.put(service, plugin);
            }
            if (!plugin.execute(action, new JSONArray(arguments), new CallbackContext(callbackId, webView))) {
                // This stub only logs an action that is not run; Cordova answers the callback with
                // an invalid-action error.
                LOG.d(TAG, service + "." + action + " was not run");
            }
        } catch (Exception e) {
            // This stub only logs failures, including a service missing from config.xml; Cordova
            // answers the callback with an error result instead.
            LOG.d(TAG, service + "." + action + " failed: " + e);
        }
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }
}
