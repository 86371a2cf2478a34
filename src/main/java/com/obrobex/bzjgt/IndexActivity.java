/*
 * Reads assets/params.json as UTF-8 text, starts StartActivity with that text in the "params"
 * extra, then finishes so the launcher does not stay behind it.
 */
package com.obrobex.bzjgt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 启动页面：读取程序配置参数（assets/params.json），交给导航主页面
 */
public class IndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, StartActivity.class);
		try (InputStream in = getAssets().open("params.json")) {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// file as a single token.
			intent.putExtra("params", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (IOException e) {
			throw new IllegalStateException("assets/params.json can't be read", e);
		}
		startActivity(intent);
		finish();
	}
}
