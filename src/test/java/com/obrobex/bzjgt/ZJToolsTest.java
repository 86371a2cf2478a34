/*
 * Calls each ZJTools action the page can use through StartActivityTest.call on a launched
 * StartActivity. Each test checks either the script answered back or what the action set off:
 * activities, toasts, transitions and results. answer() rebuilds the success script for a callback
 * id, so a wrong id, status or message shows as a string difference. Actions that open screens are
 * followed into the started activity, built from the captured intent, to check what it shows.
 */
package com.obrobex.bzjgt;

import static com.obrobex.bzjgt.StartActivityTest.call;
import static com.obrobex.bzjgt.StartActivityTest.launch;
import static com.obrobex.bzjgt.StartActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** ZJTools' actions, called by a page in StartActivity through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ZJToolsTest {

    private static String answer(String action, String message) {
        // Builds the success script with status 1 and keep-callback false. message is raw JSON, so
        // a string must carry its own quotes and null stays bare, e.g. answer("openUrl", "null")
        // gives cordova.callbackFromNative("ZJToolsopenUrl",true,1,[null],false);.
        return "cordova.callbackFromNative(\"ZJTools" + action + "\",true,1,[" + message + "],false);";
    }

    @Test
    public void getGuidAnswersAFreshUuid() {
        StartActivity start = launch().get();
        String first = call(start, "getGuid", "[]");
        // The answer must be a lower-case version-4 UUID string; the 4 leading the third group is
        // the version digit.
        assertTrue(first, first.matches("cordova\\.callbackFromNative\\(\"ZJToolsgetGuid\",true,1,"
                + "\\[\"[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}\"],false\\);"));
        // A second call must give a different id.
        assertTrue(!first.equals(call(start, "getGuid", "[]")));
    }

    @Test
    public void getImeiAndGetPhoneNoAnswerTheDevicesIds() {
        // Granted before launch, and the ids are set on the TelephonyManager shadow, so the
        // plug-in's reads return these values.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000011112222");
        shadowOf(tm).setLine1Number("13800138000");
        StartActivity start = launch().get();
        assertEquals(answer("getImei", "\"860000011112222\""), call(start, "getImei", "[]"));
        assertEquals(answer("getPhoneNo", "\"13800138000\""), call(start, "getPhoneNo", "[]"));
    }

    @Test
    public void closeActivityFinishes() {
        StartActivity start = launch().get();
        call(start, "closeActivity", "[]");
        assertTrue(start.isFinishing());
    }

    @Test
    public void openUrlOpensTheViewerWithItsQueryAndAnswersWhenItCloses() {
        StartActivity start = launch().get();
        // The url is relative to hostUrl and keeps a percent-encoded query; %E5%BC%A0 is 张 in
        // UTF-8.
        call(start, "openUrl", "[{\"url\":\"news/item.html?id=7&name=%E5%BC%A0\"}]");
        ShadowActivity.IntentForResult opened = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(ViewerActivity.class.getName(), opened.intent.getComponent().getClassName());
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "7");
        params.put("name", "张");
        // The query arrives decoded, as a Serializable map in the "params" extra.
        assertEquals(params, opened.intent.getSerializableExtra("params"));

        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, opened.intent).setup().get();
        // The viewer loads hostUrl + path, with the query stripped.
        assertEquals(Utils.hostUrl + "news/item.html", webView(viewer).getUrl());
        // getUrlVar with {"params":"name"} looks the name up in that map and answers its decoded
        // value.
        assertEquals(answer("getUrlVar", "\"张\""), call(viewer, "getUrlVar", "[{\"params\":\"name\"}]"));

        viewer.finish();
        // A RESULT_CANCELED with no data still answers the pending openUrl callback, with a null
        // message.
        shadowOf(start).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(answer("openUrl", "null"), shadowOf(webView(start)).getLastEvaluatedJavascript());
    }

    @Test
    public void openUrlWithoutAUrlShowsTheEmptyLinkToast() {
        StartActivity start = launch().get();
        // An argument object with no url key brings the toast, in both orientations.
        call(start, "openUrl", "[{}]");
        assertEquals("链接地址为空！", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the first toast.
        ShadowToast.reset();
        call(start, "openUrlLandscape", "[{}]");
        assertEquals("链接地址为空！", ShadowToast.getTextOfLatestToast());
        // Neither call started an activity.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void openUrlLandscapeOpensTheLandscapeViewer() throws Exception {
        StartActivity start = launch().get();
        // A leading slash is dropped when joining with hostUrl, so /chart.html opens hostUrl +
        // chart.html.
        call(start, "openUrlLandscape", "[{\"url\":\"/chart.html\"}]");
        Intent opened = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LandscapeActivity.class.getName(), opened.getComponent().getClassName());
        LandscapeActivity landscape = Robolectric.buildActivity(LandscapeActivity.class, opened).setup().get();
        assertEquals(Utils.hostUrl + "chart.html", webView(landscape).getUrl());
        ActivityInfo info = start.getPackageManager().getActivityInfo(opened.getComponent(), 0);
        // The landscape orientation comes from LandscapeActivity's manifest entry, read back here
        // through the package manager.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
    }

    @Test
    public void openNavPanelRestartsFromTheLauncher() {
        StartActivity start = launch().get();
        // openNavPanel starts IndexActivity afresh, so params.json is read again, and finishes
        // this screen.
        call(start, "openNavPanel", "[]");
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(new ComponentName(start, IndexActivity.class), opened.getComponent());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Only these two flags are masked, so other flags may also be set.
        assertEquals(flags, opened.getFlags() & flags);
        assertTrue(start.isFinishing());
    }

    @Test
    public void setPointShowsTheMarkerWithItsNameAndDescription() {
        StartActivity start = launch().get();
        call(start, "setPoint",
                "[{\"PoiType\":3,\"PoiName\":\"市民中心\",\"PoiDscr\":\"办事大厅\",\"PoiLoc\":[30.52,114.31]}]");
        // setPoint must play push_left_in as the entering transition.
        assertEquals(R.animator.push_left_in, shadowOf(start).getPendingTransitionEnterAnimationResourceId());
        Baidumap map = Robolectric.buildActivity(Baidumap.class, shadowOf(start).getNextStartedActivity()).setup().get();
        MapView view = map.findViewById(R.id.bmapsView);
        // MapView's public centre and markers fields expose what Baidumap set, with no drawing
        // needed.
        assertArrayEquals(new double[] {30.52, 114.31}, view.centre, 0);
        assertEquals(1, view.markers.size());
        MapView.Marker marker = view.markers.get(0);
        assertArrayEquals(new double[] {30.52, 114.31}, new double[] {marker.latitude, marker.longitude}, 0);
        assertEquals("市民中心", marker.title);
        // PoiType 3 picks drawable poi_3.
        assertEquals(R.drawable.poi_3, shadowOf(marker.icon).getCreatedFromResId());
        assertEquals("市民中心\n办事大厅", ((TextView) map.findViewById(R.id.txtTip)).getText().toString());
    }

    @Test
    public void openMapOpensTheMapForTheType() {
        StartActivity start = launch().get();
        // openMap passes PoiType on but no PoiLoc, so Baidumap adds no marker.
        call(start, "openMap", "[{\"PoiType\":2}]");
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("PoiType", 0));
        Baidumap map = Robolectric.buildActivity(Baidumap.class, opened).setup().get();
        assertTrue(((MapView) map.findViewById(R.id.bmapsView)).markers.isEmpty());
    }

    @Test
    public void mapActionsWithoutTheirKeysOpenNothing() {
        StartActivity start = launch().get();
        // openMap with no PoiType is refused with the toast.
        call(start, "openMap", "[{}]");
        assertEquals("创建窗口失败，请赋予参数后继续！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // setPoint with type and name but no PoiDscr or PoiLoc is refused with the same toast.
        call(start, "setPoint", "[{\"PoiType\":1,\"PoiName\":\"x\"}]");
        assertEquals("创建窗口失败，请赋予参数后继续！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
