/*
 * Tests location lookups fed by positions injected into Robolectric's LocationManager. Addresses
 * swaps in a geocoder that returns one fixed Shanghai address for any point, so the address fields
 * are predictable. Answer keeps, as text, whatever a location listener is told. fix builds the GPS
 * positions that are injected. The first test calls AMapLocationUtiles directly for both result
 * types and with the permission denied. The second goes through CMPLocationPlugin from a logged-in
 * main screen, passes the result to the map screen, and then denies the permission.
 */
package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.webkit.WebView;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.plugins.location.utile.LocationProvider;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.ShowLocationActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The location from a position set in Android's LocationManager, its address, and the map screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule public AppTestRule rule = new AppTestRule();

    /** The device geocoder's answer for any point. */
    @Implements(Geocoder.class)
    public static class Addresses {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("上海市");
            address.setLocality("上海市");
            address.setSubLocality("黄浦区");
            address.setThoroughfare("南京东路");
            address.setAddressLine(0, "上海市黄浦区南京东路100号");
            return Collections.singletonList(address);
        }
    }

    /**
     * Only the latest callback is kept in text; JSON results are flattened to strings, and errors
     * are prefixed with "error " so the tests can tell them apart.
     */
    static class Answer extends LocationProvider.LocationListener {
        volatile String text;

        Answer(int type) {
            // The type decides the shape of the result: TYPE_GETLOCATIONINFO carries address
            // fields, and TYPE_GETLOCATION carries only the coordinate.
            super(type, true);
        }

        @Override public void success(String result) { text = result; }
        @Override public void success(JSONObject json) { text = json.toString(); }
        @Override public void error(String error) { text = "error " + error; }
        @Override public void error(JSONObject json) { text = "error " + json; }
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    @Config(shadows = Addresses.class)
    public void locationInfoAndCoordinatesFromTheDevicePositionAndNoPermissionIsAnError() {
        // The permission and the enabled GPS provider must both be in place before the request, or
        // the simulated position never reaches it.
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) rule.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Answer info = new Answer(LocationProvider.LocationListener.TYPE_GETLOCATIONINFO);
        AMapLocationUtiles.getLocation(rule.app, info);
        // Injected after getLocation so that the pending request receives it.
        locations.simulateLocation(fix(31.2304, 121.4737));
        await(() -> info.text != null);
        // The address, city and town come from the shadowed geocoder; the latitude arrives as a
        // string and the provider as "google".
        assertTrue(info.text, info.text.contains("\"lbsAddr\":\"上海市黄浦区南京东路100号\"") && info.text.contains("\"lbsCity\":\"上海市\"")
                && info.text.contains("\"lbsTown\":\"黄浦区\"") && info.text.contains("\"lbsLatitude\":\"31.2304\"") && info.text.contains("\"provider\":\"google\""));

        Answer coordinates = new Answer(LocationProvider.LocationListener.TYPE_GETLOCATION);
        AMapLocationUtiles.getLocation(rule.app, coordinates);
        locations.simulateLocation(fix(39.9042, 116.4074));
        await(() -> coordinates.text != null);
        assertEquals("{\"coordinate\":{\"latitude\":39.9042,\"longitude\":116.4074}}", coordinates.text);

        // With the permission denied, the error arrives without any position being injected.
        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Answer refused = new Answer(LocationProvider.LocationListener.TYPE_GETLOCATION);
        AMapLocationUtiles.getLocation(rule.app, refused);
        await(() -> refused.text != null);
        assertEquals("error 缺少定位权限", refused.text);
    }

    @Test
    @Config(shadows = Addresses.class)
    public void aPageGetsTheLocationAndOpensTheMapAtIt() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        WebView page = (WebView) main.appView.getView();
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) rule.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Runs the plugin as a page would; its answer is evaluated in the page as JavaScript
        // naming the callback id cbHere together with true.
        main.appView.getPluginManager().exec("CMPLocationPlugin", "getLocation", "cbHere", "[]");
        locations.simulateLocation(fix(31.2304, 121.4737));
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbHere\",true"));
        String answer = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        // Cuts the result object out of the evaluated script, from the first "[{" through the last
        // "}]".
        JSONObject here = new JSONObject(answer.substring(answer.indexOf("[{") + 1, answer.lastIndexOf("}]") + 1));
        assertEquals("上海市黄浦区南京东路100号", here.getString("lbsAddr"));

        // Handing the location object back to showLocation starts ShowLocationActivity, which is
        // then built from that same started intent.
        Screens.pluginCall(main, "CMPLocationPlugin", "showLocation", "[" + here + "]");
        ShowLocationActivity screen = Robolectric.buildActivity(ShowLocationActivity.class, Screens.started(rule, ShowLocationActivity.class)).setup().get();
        // The map container's first child is a TextView whose text starts with the point given to
        // six decimals.
        TextView map = (TextView) ((ViewGroup) screen.findViewById(R.id.map)).getChildAt(0);
        await(() -> map.getText().toString().startsWith("31.230400, 121.473700 · 18"));
        assertTrue(map.getText().toString(), map.getText().toString().contains("● 31.230400, 121.473700"));
        // showLocation with no argument gets error 30002 instead of opening the map.
        assertTrue(Screens.pluginCall(main, "CMPLocationPlugin", "showLocation", "[]").contains("30002"));

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.appView.getPluginManager().exec("CMPLocationPlugin", "getLocation", "cbRefused", "[]");
        // Answers the permission prompt with a refusal, after which the page receives code 28002.
        Screens.refusePermissions(rule);
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("28002"));
    }
}
