/*
 * Sends a remote method call over HTTP and hands the outcome back through an IServerCallback. The
 * caller's arguments become a JSON array in a form field, a worker thread posts it to the server
 * and parses the JSON reply, and the result is delivered through a Handler on the thread that
 * called CallServer.
 */
package com.obrobex.bzjgt;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SFWClient {

    private String _ServerUrl;

    public SFWClient(String ServerUrl) {
        _ServerUrl = ServerUrl;
    }

    public void CallServer(final String ServerMethod, final IServerCallback scb, final Object... args) throws Exception {
        // Every argument goes into one JSON array, so argument order is the order the server
        // receives them in.
        final JSONArray jsArr = new JSONArray(Arrays.asList(args));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("args", jsArr.toString()));
        final UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

        // The Handler binds to the calling thread's Looper, so CallServer must run on a thread
        // that has one, and both callbacks run there.
        final Handler handler = new Handler();

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                final String methodUrl = _ServerUrl
                        + (_ServerUrl.substring(_ServerUrl.length() - 1).equals("/") ? "" : "/")
                        + "cse/"
                        + ServerMethod + "?android=1";
                HttpPost httppost = new HttpPost(methodUrl);
                httppost.setHeader(HTTP.CONTENT_TYPE, URLEncodedUtils.CONTENT_TYPE);
                httppost.setEntity(form);
                // Holds the outcome in a final object so the worker can fill it and the posted
                // Runnable can read it.
                class Result {

                    public Object retVal;
                    public boolean succeeded;
                    public String ErrorString;
                }
                final Result result = new Result();
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {// 网络正常
                        String rev = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                        JSONObject RetObj = new JSONObject(rev);
                        result.retVal = RetObj.get("retVal");
                        // Only an integer 1 under "succeed" counts as success; a reply such as
                        // {"succeed":1,"retVal":5} passes 5 to onReceiveData.
                        result.succeeded = (RetObj.get("succeed").equals(1));
                        if (!result.succeeded) {
                            result.ErrorString = result.retVal.toString();
                        }
                    } else {
                        // Throwing sends non-200 replies through the same catch path, so they
                        // reach onError.
                        throw new Exception("网络错误，错误号:" + code);
                    }
                } catch (Exception e) {
                    result.succeeded = false;
                    result.ErrorString = e.getMessage();
                }
                // Runs after the catch as well, so the connection manager is shut down even when
                // the call fails.
                httpclient.getConnectionManager().shutdown();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.succeeded) {
                            scb.onReceiveData(result.retVal, ServerMethod);
                        } else {
                            scb.onError(result.ErrorString, ServerMethod);
                        }
                    }
                });
            }
        });
        t.start();
    }
}
