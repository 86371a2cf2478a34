/*
 * Shows one page, named by the "targetUrl" intent extra, in a Cordova web view, and acts as the
 * CordovaInterface the same way StartActivity does. Its client shows a loading dialog while remote
 * pages load, replaces a failed load with the bundled error page that carries the failed URL as a
 * redirect parameter, and serves plain http requests from the app's www assets whenever a file
 * exists at the same path. The lifecycle methods pass pause, resume, new intents and activity
 * results on to JavaScript and the plugins, sharing the closing and isRemoteUrl flags with the
 * client.
 */
package com.obrobex.bzjgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;

/**
 * 加载目标页面的Activity
 */
public class ViewerActivity extends Activity implements CordovaInterface {
    CordovaWebView CWV;
    /**
     * Null until the first remote page start creates it, which is why every hide and dismiss
     * checks for null first.
     */
    Dialog pd = null;
    private Object keepRunning;
    private CordovaPlugin activityResultCallback;
    private Object activityResultKeepRunning;
    private long starttime = 0;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    String TAG = "ViewerActivity-CordovaWebView";
    private boolean closing = false;
    private boolean isRemoteUrl = true; 
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // 进入content视图
        setContentView(R.layout.activity_viewer);
        
        CWV = findViewById(R.id.viewer);
        
        CWV.setClickable(true);
        CWV.setFocusableInTouchMode(true);
        
        WebSettings setting = CWV.getSettings();
    	setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(false);        
        setting.setSupportZoom(true);
        // A wide viewport lets pages lay out at the width their viewport meta tag declares, not at
        // the screen width.
        setting.setUseWideViewPort(true);
        setting.setBuiltInZoomControls(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //屏蔽长按
        CWV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        
        
        Intent intent = getIntent();
        // getExtras() is used without a check, so the launching intent must carry extras,
        // including targetUrl.
        String targetUrl = intent.getExtras().getString("targetUrl");
        
        // 加载页面
        CWV.loadUrl(targetUrl);
        CWV.setWebViewClient(new wvc(this, CWV));
    }
    /**
     * @param context
     * @return whether asset exist or not
     */
    public static boolean assetExists(Context context, String path)
    {
        boolean bAssetOk = false;

        try {
            // The path is appended to "www" with no separator, so it must begin with "/", as
            // values from URL.getPath() do.
            InputStream stream = context.getAssets().open("www" + path);
            stream.close();
            bAssetOk = true;
        }
        catch(FileNotFoundException e) {
            Log.w("IOUtilities","assetExists failed: "+ e.toString());
        }
        catch(IOException e) {
            Log.w("IOUtilities","assetExists failed: "+ e.toString());
        }

        return(bAssetOk);
    }
    public class wvc extends CordovaWebViewClient{
		public wvc(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}
		  @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, "errorcode:"+errorCode+";description:"+description);
			if(isRemoteUrl){
				if(pd!=null){
					pd.hide();
				}
			}
			Toast.makeText(getApplicationContext(), "网络连接错误，请稍候重试", Toast.LENGTH_SHORT).show();
            
			// Loads the bundled error page and URL-encodes the failed address so it stays a single
			// query value; for example, "a?b=c" becomes "a%3Fb%3Dc".
			CWV.loadUrl("file:///android_asset/www/error.html?redirect_url="+URLEncoder.encode(failingUrl));
			super.onReceivedError(view, errorCode, description, failingUrl);
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(isRemoteUrl){
				if(pd!=null){
					pd.hide();
				}
			}
			super.onPageFinished(view, url);
			Log.v(TAG, url+"加载完成..");
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Page starts during teardown are skipped entirely, including the superclass call.
			if(closing!=true){
				if (url.startsWith("javascript:") || url.startsWith("file://") || url.startsWith("about:"))
				{
					isRemoteUrl = false;
				}
				else
				{
					isRemoteUrl = true;
				}
				if(isRemoteUrl){
					if(pd==null){
						// Built once on the first remote load and reused after that.
						pd = new LoadingDialog(ViewerActivity.this, R.style.loading_dialog, "加载中，请稍候...");
					}
					pd.show();
				}
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{				
			//放入缓存的站外html到www的映射关系
			String rUrl = url;
			if (url.toLowerCase().startsWith("http://"))
	        {
	            try
	            {
	                URL parsedUrl = new URL(url);
	
	                String filePath = parsedUrl.getPath();
	                //如果assets中存在资源文件则到assets里找，否则到http://下找
	                boolean fileExists = assetExists(ViewerActivity.this, filePath);
	                if (fileExists)
	                    rUrl = "file:///android_asset/www" + filePath;
	                Log.d(TAG, "资源链接：" + rUrl);
	                if (fileExists)
	                    return new WebResourceResponse(URLConnection.guessContentTypeFromName(filePath), null, getAssets().open("www" + filePath));
	            }
	            catch(IOException e)
	            {
	                // Just fall back on the http://
	                e.printStackTrace();
	            }
	        }
			// When no asset matched, rUrl still equals url, so the request proceeds unchanged.
			return super.shouldInterceptRequest(view, rUrl);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public ExecutorService getThreadPool() {
		return this.threadPool;
	}
	@Override
	public Object onMessage(String id, Object data) {
		LOG.d(TAG, "onMessage(" + id + "," + data + ")");
		if ("exit".equals(id)) {
			Log.w("错误测试", "进入退出代码中...");
			if(isRemoteUrl&&pd!=null){
				Log.w("错误测试", "关闭对话框中...");
				// Here the dialog is only hidden before finishing; onDestroy dismisses it later.
				pd.hide();
			}
			super.finish();
		}
		return null;
	}
	
	@Override
	public void setActivityResultCallback(CordovaPlugin command) {
		this.activityResultCallback = command;
	}
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;
		// The previous keepRunning value is saved, and it is cleared only when a real plugin is
		// waiting for the result.
		if (command != null) {
			this.keepRunning = false;
		}
		super.startActivityForResult(intent, requestCode);
	}
	
    @Override
	protected void onDestroy() {
		LOG.d(TAG, "onDestroy()");
		// Set first so that page starts fired while the view is destroyed do nothing.
		closing = true;
		super.onDestroy();
		if(isRemoteUrl){
			if(pd!=null)pd.dismiss();
		}
		if (this.CWV != null) {
			this.CWV.handleDestroy();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (this.CWV != null) {
			if (this.CWV.pluginManager != null) {
				this.CWV.pluginManager.onNewIntent(intent);
			}
		}
	}	
    /**
     * 捕获按下返回键
     */
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
    	// On the key-down of Back only the dialog is dismissed; the event then goes to the
    	// superclass, so the default Back handling decides what happens next.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&  event.getAction() != KeyEvent.ACTION_UP)
		{
    		if(isRemoteUrl&&pd!=null){
    			pd.dismiss();
    		}
		}
    	return super.dispatchKeyEvent(event);
    }
    @Override
	protected void onPause() {
		super.onPause();
		// Send pause event to JavaScript
		this.CWV.loadUrl("javascript:try{cordova.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");

		// Forward to plugins
		if (this.CWV.pluginManager != null) {
			this.CWV.pluginManager.onPause(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only once the view exists are the 'resume' JavaScript event and the plugin callback
		// sent.
		if (this.CWV != null) {
			// Send resume event to JavaScript
            this.CWV.loadUrl("javascript:try{cordova.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");

            // Forward to plugins
            if (this.CWV.pluginManager != null) {
                this.CWV.pluginManager.onResume(true);
            }
			
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copied into a local, so the plugin registered when the result arrives is the one called.
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
		
		// Switching network availability off and then on after every activity result makes the web
		// view fire the page's offline and online events.
		CWV.setNetworkAvailable(false);
		CWV.setNetworkAvailable(true);
	}
}
