/*
 * A Cordova plugin that maps JavaScript action names to native work: it returns a random UUID, the
 * device ID or line number, opens child web pages, map screens or the navigation screen, and
 * finishes the current activity. For openUrl and openUrlLandscape, the link is resolved against
 * the web view's current address. Its query string is split into a map by getUrlParameters, and
 * both are passed to the new activity as extras; that child later reads the map back through
 * getUrlVar. The callback of the latest page-opening call is kept in lastCBC and answered when the
 * child activity returns through onActivityResult.
 */
package com.obrobex.bzjgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZJTools extends CordovaPlugin{
	/**
	 * Holds the callback of the most recent openUrl or openUrlLandscape call; each call overwrites
	 * it, so only the latest caller is answered when a started activity returns.
	 */
	CallbackContext  lastCBC;
	
	/**
	 * Returns true for every recognised action and false for unknown ones; openMap and setPoint
	 * also return false when required keys are missing, after showing a toast.
	 */
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		boolean bfilter=false;
		
		if (action.equals("getGuid")){
			//生成随机Guid
			UUID uuid = UUID.randomUUID();
			String UStr = uuid.toString();
			callbackContext.success(UStr);
			bfilter=true;
		}else if (action.equals("getImei")){
			//获取IMEI号
			TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = tm.getDeviceId();
			// A null device ID goes to the error callback instead of success; the phone number
			// branch below follows the same rule.
			if(IMEI==null){
				Log.d("ZJTools","could not retrieve IMEI");
				callbackContext.error("could not retrieve IMEI");
			}else{
				callbackContext.success(IMEI);
			}
			bfilter=true;
		}else if (action.equals("getPhoneNo")){
			//获取手机号码
			TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String PhoneNu = tm.getLine1Number();
			if(PhoneNu==null){
				Log.d("ZJTools","could not get Phone Number");
				callbackContext.error("could not get Phone Number");
			}else{
				callbackContext.success(PhoneNu);
			}
			bfilter=true;
		}else if(action.equals("openUrl")){
			//打开子窗口页面
			JSONObject obj = args.getJSONObject(0);
			
			Activity CurA = cordova.getActivity();
			//获取当前地址
			String UrlStr =null,fromUrl = webView.getUrl();
			if(obj.has("url")){
				try {
					UrlStr = obj.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Map<String, String> MapTemp = null;
			if(UrlStr!=null) try {
			   URI resultURI =new URL(fromUrl).toURI() .resolve(UrlStr);
			   UrlStr = resultURI.toString();
			   if(UrlStr.indexOf("?")>0){MapTemp=ZJTools.getUrlParameters(resultURI);UrlStr=UrlStr.substring(0, UrlStr.indexOf("?"));}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only a missing url key, or one that can't be read as a string, reaches here; the
			// action still returns true.
			if(UrlStr==null){
				Toast.makeText(CurA, "链接地址为空！",Toast.LENGTH_LONG).show();
				return true;
			}
			
			Intent intent = new Intent(CurA, ViewerActivity.class);
			Bundle bundle = new Bundle();
			// MapTemp stays null when the link has no query, and getUrlVar checks for that.
			bundle.putSerializable("params", (Serializable)MapTemp);
			bundle.putString("targetUrl", UrlStr);
			intent.putExtras(bundle);
			
			// The callback is stored before the activity starts, so onActivityResult can answer
			// it; request code 0 is the only code used.
			lastCBC = callbackContext;
			cordova.startActivityForResult(this, intent,0);
			
			CurA.runOnUiThread(new Runnable() {
	  			@Override
	  			public void run() {
	  			}
	  		});
			bfilter=true;
		}else if(action.equals("getUrlVar")){
			//获取字窗口参数
			Activity CurA = cordova.getActivity();
			JSONObject jobj = args.getJSONObject(0);
			Bundle bundle = CurA.getIntent().getExtras();
			// Reads the map that a page-opening action put in this activity's launch extras; the
			// key to look up comes from the argument's params field, and the callback fires only
			// if that key exists.
			Map<String, String> MapTemp =(Map<String, String>) bundle.getSerializable("params");
			if(MapTemp!=null){
				String UVar = jobj.getString("params");
				if(MapTemp.containsKey(UVar)){
					callbackContext.success(MapTemp.get(UVar));
				}
			}
			bfilter=true;
		}else if(action.equals("openMap")){
			//打开地图
			Activity CurA = cordova.getActivity();
			Intent intent = new Intent(CurA, Baidumap.class);
			JSONObject jobj = args.getJSONObject(0);
			if(!jobj.has("PoiType")){
				Toast.makeText(CurA, "创建窗口失败，请赋予参数后继续！",Toast.LENGTH_LONG).show();
				bfilter=false;
			}else{
				// PoiType is passed as an int extra, and the map screen slides in with the
				// push-left animations.
				intent.putExtra("PoiType",jobj.getInt("PoiType"));
				CurA.startActivity(intent);
				CurA.overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
				bfilter=true;
			}
		}else if(action.equals("setPoint")){
			//设置地图标记点
			Activity CurA = cordova.getActivity();
			Intent intent = new Intent(CurA, Baidumap.class);
			JSONObject jobj = args.getJSONObject(0);
			if(!(jobj.has("PoiType")&&jobj.has("PoiLoc"))){
				Toast.makeText(CurA, "创建窗口失败，请赋予参数后继续！",Toast.LENGTH_LONG).show();
				bfilter=false;
			}else{
				intent.putExtra("PoiType",jobj.getInt("PoiType"));
				intent.putExtra("PoiName",jobj.getString("PoiName"));
				if(jobj.has("PoiDscr"))
					intent.putExtra("PoiDscr",jobj.getString("PoiDscr"));
				// PoiLoc must be a JSON array holding at least two numbers; only the first two are
				// sent, as a double array. PoiName must also be present, because getString throws
				// JSONException when the key is absent.
				double[] dbDIn={jobj.getJSONArray("PoiLoc").getDouble(0),jobj.getJSONArray("PoiLoc").getDouble(1)};
				intent.putExtra("PoiLoc",dbDIn);
				CurA.startActivity(intent);
				CurA.overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
				bfilter=true;
			}
		}else if(action.equals("openNavPanel")){
			//转向导航主页面
			Activity CurA = cordova.getActivity();
			Intent intent = new Intent(CurA, IndexActivity.class);
			// CLEAR_TOP removes the activities above an existing IndexActivity, and finishing the
			// current activity keeps Back from returning to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CurA.startActivity(intent);
			CurA.overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
			CurA.finish();
			bfilter=true;
		}else if (action.equals("openUrlLandscape")){
			//打开子窗口页面
			JSONObject obj = args.getJSONObject(0);
			Activity CurA = cordova.getActivity();
			//获取当前地址
			String UrlStr =null,fromUrl = webView.getUrl();
			if(obj.has("url")){
				try {
					UrlStr = obj.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Map<String, String> MapTemp = null;
			if(UrlStr!=null) try {
			   URI resultURI =new URL(fromUrl).toURI() .resolve(UrlStr);
			   UrlStr = resultURI.toString();
			   if(UrlStr.indexOf("?")>0){MapTemp=ZJTools.getUrlParameters(resultURI);UrlStr=UrlStr.substring(0, UrlStr.indexOf("?"));}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(UrlStr==null){
				Toast.makeText(CurA, "链接地址为空！",Toast.LENGTH_LONG).show();
				return true;
			}
			
			// Same flow as openUrl, but it launches LandscapeActivity.
			Intent intent = new Intent(CurA, LandscapeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("params", (Serializable)MapTemp);
			bundle.putString("targetUrl", UrlStr);
			intent.putExtras(bundle);
			
			lastCBC = callbackContext;
			cordova.startActivityForResult(this, intent,0);
			
			CurA.runOnUiThread(new Runnable() {
	  			@Override
	  			public void run() {
	  			}
	  		});
			bfilter=true;		
		}else if (action.equals("closeActivity")){
			Activity CurA = cordova.getActivity();
			if(CurA!=null){
				CurA.finish();
			}
			bfilter=true;
		}
		
		return bfilter;
	}
	 
	/**
	 * The raw query is split on & and then on =, and each part is URL-decoded as UTF-8; for
	 * example, x=1&y&z=a%20b gives {x=1, y="", z="a b"}. A repeated key keeps its last value, and
	 * text after a second = is dropped.
	 */
	public static Map<String,String> getUrlParameters(URI uri) throws UnsupportedEncodingException {
		Map<String,String> params = new HashMap<String, String>();
        for (String param : uri.getRawQuery().split("&")) {
            String pair[] = param.split("=");
            String key = URLDecoder.decode(pair[0], "UTF-8");
            String value = "";
            if (pair.length > 1) {
                value = URLDecoder.decode(pair[1], "UTF-8");
            }
            
                params.put(key, value);
            
        }
        return params;
    } 
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Answers the stored callback with an empty success, whatever the request code, result
    	// code or returned data.
    	lastCBC.success();
    }
}
