/*
 * Hosts a Cordova web view whose start page, navigation bar colour and navigation buttons all come
 * from a JSON string in the launching intent's "params" extra, which Gson parses into Params and
 * NavBar. The activity also serves as the CordovaInterface for that view: it hands plugins the
 * shared thread pool, routes activity results to the plugin that last asked for one, and forwards
 * pause, resume and new-intent events to JavaScript and the plugin manager. The inner client and
 * the lifecycle methods share the isRemoteUrl and closing flags, which decide when the loading
 * dialog is shown, hidden or dismissed.
 */
package com.obrobex.bzjgt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;

/**
 *  启动程序，加载程序配置参数，设置Cordova
 */
public class StartActivity extends Activity implements CordovaInterface {	
	/**
	 * One navigation button: title becomes the button text, icon names a drawable resource that is
	 * looked up by name, and url is loaded into the web view on click. Gson fills these fields by
	 * reflection, so their names must match the JSON keys exactly.
	 */
	public class NavBar{
		private String title;
		private String url; 
		private String icon;
	}
	/**
	 * Root of the "params" JSON; any key missing from the JSON leaves its field null, and onCreate
	 * then skips the matching step.
	 */
	public class Params{
		private String defaultUrl;
		private String bgColor;
		private List<NavBar> navList;
	}
    CordovaWebView CWV;
    private Object keepRunning;
    /**
     * Plugin that receives the next onActivityResult; both startActivityForResult and
     * setActivityResultCallback overwrite it, so the later call wins.
     */
    private CordovaPlugin activityResultCallback;
    private Object activityResultKeepRunning;
    LoadingDialog pd;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    String TAG = "StartActivity-CordovaWebView";
    private long starttime = 0;
    /**
     * Set in onDestroy so that page starts arriving during teardown neither create nor show the
     * dialog.
     */
    private boolean closing = false;
    private boolean isRemoteUrl = true; 

    @Override
	protected void onCreate(Bundle savedInstanceState) {				
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_start);
			
			//从启动页面接收参数
			Intent intent = this.getIntent();
			//解析参数
	        Gson gson = new Gson();
	        // Gson returns null when the extra is absent, and params is used below without a
	        // check, so every caller must supply the extra.
	        Params params = gson.fromJson(intent.getStringExtra("params"), Params.class);
			
			RadioGroup mainRadio = this.findViewById(R.id.include1);
			if(params.bgColor!=null){
				// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
				// IllegalArgumentException for anything it cannot parse.
				mainRadio.setBackgroundColor(Color.parseColor(params.bgColor));
			}
						
			CWV = findViewById(R.id.viwer);
			
			CWV.setClickable(true);
			CWV.setFocusableInTouchMode(true);
			
			CWV.getSettings().setJavaScriptEnabled(true);
			CWV.getSettings().setAppCacheEnabled(false);			
			CWV.getSettings().setSupportZoom(true);
			CWV.getSettings().setBuiltInZoomControls(true);
			
			//屏蔽长按
			CWV.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

			if(params.defaultUrl!=null){
				CWV.loadUrl(params.defaultUrl);
				// The custom client is installed only when a default URL is given; without it,
				// loads show no loading dialog.
				CWV.setWebViewClient(new wvc(this, CWV));
			}
			if(params.navList!=null && params.navList.size()>0){
				 List<NavBar> navBars = params.navList;
				 for(int i=0;i<navBars.size();i++){
					 // Final so the click listener below captures this iteration's entry rather
					 // than a shared variable.
					 final NavBar navBar = navBars.get(i);
					 // Inflated with no parent, so layout params are set by hand; weight 1.0 gives
					 // every button an equal share of the bar's spare width.
					 RadioButton rb = (RadioButton)getLayoutInflater().inflate(R.layout.navbar_btn, null);
					 rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f));
					 rb.setText(navBar.title);
					 Resources res = getResources();
					 // getIdentifier returns 0 when no drawable has that name, and a 0 passed
					 // below leaves the button without a top icon.
					 int resId = res.getIdentifier(navBar.icon, "drawable", this.getPackageName());
					 rb.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	
					 rb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								CWV.loadUrl(navBar.url);
							}
					});
					 // Adding at index i keeps the buttons in list order, ahead of any children
					 // the layout already defines.
					 mainRadio.addView(rb,i);
				 }
			 }
			
	    }
	
    public class wvc extends CordovaWebViewClient{		
		public wvc(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(isRemoteUrl){
				pd.hide();
			}
			Toast.makeText(getBaseContext(), "网络连接错误，请稍候重试", Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(isRemoteUrl){
				pd.hide();
			}
			super.onPageFinished(view, url);
			Log.v(TAG, "加载完成..");
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Once closing is set, the whole callback is skipped, including the superclass call.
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
					// The dialog is created on the first remote load and reused after that.
					if(pd==null){
						pd = new LoadingDialog(StartActivity.this, R.style.loading_dialog, "加载中，请稍候...");
					}
					pd.show();
				}
				super.onPageStarted(view, url, favicon);
			}
		}
		
	}	
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		// The old keepRunning value is saved, then cleared only while a real plugin is waiting for
		// a result.
		this.activityResultKeepRunning = this.keepRunning;
		if (command != null) {
			this.keepRunning = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin command) {
		this.activityResultCallback = command;
	}

	@Override
	public ExecutorService getThreadPool() {
		return this.threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		LOG.d(TAG, "onMessage(" + id + "," + data + ")");
		// Only the "exit" message is acted on; every id returns null.
		if ("exit".equals(id)) {
			if(isRemoteUrl&&pd!=null){
				pd.dismiss();
			}
			super.finish();
		}
		return null;
	}
	@Override
	protected void onDestroy() {
		LOG.d(TAG, "onDestroy()");
		
		// Set before the web view is torn down so that late onPageStarted calls do nothing.
		closing = true;
		if (this.CWV != null) {
			this.CWV.handleDestroy();
		}
		if(pd!=null)pd.dismiss();
		super.onDestroy();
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
    	// The key-down of Back finishes the activity instead of stepping back in web history; the
    	// event still reaches the superclass afterwards.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&  event.getAction() != KeyEvent.ACTION_UP)
		{
    		if(isRemoteUrl&&pd!=null){
    			pd.dismiss();
    		}
    		finish();
		}
    	return super.dispatchKeyEvent(event);
    }
    @Override
	protected void onPause() {
		// Fires Cordova's 'pause' document event in page JavaScript, where the try/catch turns a
		// page without cordova into a console log, and then notifies the plugins.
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
		// Sends the matching 'resume' event to JavaScript and then to the plugins, but only once
		// the web view exists.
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
	}
}
