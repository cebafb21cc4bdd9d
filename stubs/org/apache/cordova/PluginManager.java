// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the plugins of a
// web view, made from res/xml/config.xml on first use; a page's call reaches CordovaPlugin.execute.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private final Map<String, String> classes = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final CordovaWebView webView;
    private final CordovaInterface cordova;

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        classes.putAll(readConfig(webView.getContext()));
    }

    /** feature name → android-package, from res/xml/config.xml. */
    static Map<String, String> readConfig(Context context) {
        Map<String, String> out = new LinkedHashMap<>();
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        // A missing config.xml silently gives no plugins here; Cordova's parser logs an error
        // first.
        if (id == 0) return out;
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            String feature = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("feature".equals(xml.getName())) feature = xml.getAttributeValue(null, "name");
                // Only android-package params are read and onload is ignored, so every plugin is
                // made on first use, while Cordova makes onload plugins at start.
                if ("param".equals(xml.getName()) && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    out.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml does not parse", e);
        }
        return out;
    }

    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && classes.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(classes.get(service)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + service + " cannot be made", e);
            }
            plugin.privateInitialize(service, cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    public void addService(String service, String className) {
        classes.put(service, className);
    }

    /** A page's call: service and action with the JSON arguments; the answer goes to callbackId. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        CallbackContext callback = new CallbackContext(callbackId, webView);
        if (plugin == null) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (org.json.JSONException e) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (RuntimeException e) {
            // As Cordova does: the plugin's fault is the page's error, and the app goes on.
            LOG.e("PluginManager", "Uncaught exception from plugin " + service + "." + action + ": " + e);
            callback.error(String.valueOf(e.getMessage()));
        }
    }

    /** A page's sync call; the plugin's answer, or null. */
    public String execSync(String service, String action, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        return plugin == null ? null : plugin.executeSync(action, rawArgs);
    }

    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : loaded()) {
            Object result = plugin.onMessage(id, data);
            if (result != null) return result;
        }
        return cordova.onMessage(id, data);
    }

    public Collection<CordovaPlugin> loaded() {
        synchronized (this) {
            return new ArrayList<>(plugins.values());
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : loaded()) plugin.onDestroy();
    }
}
