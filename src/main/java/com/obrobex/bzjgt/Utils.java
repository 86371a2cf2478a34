/*
 * Static network helpers: checkUpdate fetches an update descriptor from hostUrl through getJson
 * and copies its keys into UpdateInfo, and getSvrUrl lets a file in app storage override that
 * host. Each call does blocking network or file I/O, so it belongs off the main thread.
 */
package com.obrobex.bzjgt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {	
	/**
	 * Mutable base address; relative paths are appended to it directly, so it must end with a
	 * slash.
	 */
	public static String hostUrl = "https://service.example/";
	public static class UpdateInfo{
		public int Version;
		public String DownloadUrl;
		public String VersionInfo;
	}
	/**
	 * Returns null when no network is active or when fetching or parsing fails; throws
	 * JSONException if the keys v, i or url are missing or v cannot be read as an int.
	 */
	public static UpdateInfo checkUpdate(Context context) throws JSONException {
		UpdateInfo ui=null;
		ConnectivityManager connMgr = (ConnectivityManager) 
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // Only checks that some network is active, not that it is connected.
	    if (networkInfo != null) {		 
		    JSONObject jsonObj = getJson(hostUrl + "up/update.json");
		    if(jsonObj!=null){
			    ui = new UpdateInfo();
			    ui.Version = jsonObj.getInt("v");
			    ui.VersionInfo = jsonObj.getString("i");
			    ui.DownloadUrl = jsonObj.getString("url");
		    }
	    }
		return ui;
	}
	/**
	 * Joins the response lines with no separator, which is harmless between JSON tokens, and
	 * returns null for any non-200 status, I/O error or unparsable body.
	 */
	public static JSONObject getJson(String Url){
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Url);
		JSONObject jsonObj = null;
		try
		{				 			
			//response请求Url得到的反馈
			HttpResponse response = client.execute(httpGet);		
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();				
			if(statusCode == HttpStatus.SC_OK) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();				
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));				
				String line;				
				while((line=reader.readLine())!=null) 
				{					
					builder.append(line);				
				}
				String jsonStr = builder.toString();
				try {					
					jsonObj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{					
				Log.e("JSONRead","Fail to get json file!"); 
			}
			return jsonObj;
		}
		catch(Exception e)
		{
			Log.e("JSONRead",e.getMessage());
		}
		finally
		{
			// Runs on every path, including the return inside try, so the client's connections are
			// always released.
			client.getConnectionManager().shutdown();
		}
		return jsonObj;
	}
	/**
	 * Returns the first line of testurl.txt in the files directory when it exists and is
	 * non-empty, otherwise hostUrl.
	 */
	public static String getSvrUrl(Context context){
		String url = hostUrl;
		String strSto = context.getFilesDir().getPath();
		strSto += "/testurl.txt";
		File f = new File(strSto);
		if(f.exists()){
			try(BufferedReader br = new BufferedReader(new FileReader(strSto))){
				String data = br.readLine();
				// For an empty file readLine returns null; the exception this causes is caught
				// below, so hostUrl is kept.
				if(data.length()>0){
					url = data;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	    return url;
	}
}
