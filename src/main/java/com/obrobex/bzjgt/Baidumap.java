/*
 * Shows the map for the intent it was started with. When PoiLoc is present, it centres on that
 * [latitude, longitude] pair and adds one marker titled PoiName, drawn with drawable
 * poi_<PoiType>. It also writes the name, plus PoiDscr on a second line if given, into the tip.
 * Without PoiLoc no marker is added.
 */
package com.obrobex.bzjgt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

/**
 * 地图页面：按PoiType打开地图，setPoint时在PoiLoc处标出PoiName及PoiDscr
 */
public class Baidumap extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		Intent intent = getIntent();
		double[] poiLoc = intent.getDoubleArrayExtra("PoiLoc");
		if (poiLoc != null) {
			String poiName = intent.getStringExtra("PoiName");
			String poiDscr = intent.getStringExtra("PoiDscr");
			// The icon is looked up by name, so type 3 resolves to R.drawable.poi_3 and a missing
			// PoiType gives poi_1.
			int icon = getResources().getIdentifier("poi_" + intent.getIntExtra("PoiType", 1), "drawable", getPackageName());
			MapView map = findViewById(R.id.bmapsView);
			map.setCenter(poiLoc[0], poiLoc[1]);
			map.addMarker(poiLoc[0], poiLoc[1], getResources().getDrawable(icon), poiName);
			((TextView) findViewById(R.id.txtTip)).setText(poiDscr == null ? poiName : poiName + "\n" + poiDscr);
		}
	}
}
