// Stand-in for Baidu's map view, whose SDK no registry serves: it keeps its centre and markers and draws each
// marker plainly, its icon and name placed around the centre, with no map tiles beneath.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    /** Pixels per degree at the one zoom level that the stand-in has. */
    private static final double SCALE = 20000;
    public final double[] centre = new double[2];
    public final List<Marker> markers = new ArrayList<Marker>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static class Marker {
        public final double latitude;
        public final double longitude;
        public final Drawable icon;
        public final String title;

        Marker(double latitude, double longitude, Drawable icon, String title) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.icon = icon;
            this.title = title;
        }
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setCenter(double latitude, double longitude) {
        centre[0] = latitude;
        centre[1] = longitude;
        invalidate();
    }

    public void addMarker(double latitude, double longitude, Drawable icon, String title) {
        markers.add(new Marker(latitude, longitude, icon, title));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : markers) {
            int x = (int) (getWidth() / 2 + (marker.longitude - centre[1]) * SCALE);
            int y = (int) (getHeight() / 2 - (marker.latitude - centre[0]) * SCALE);
            int w = marker.icon.getIntrinsicWidth(), h = marker.icon.getIntrinsicHeight();
            marker.icon.setBounds(x - w / 2, y - h, x + w / 2, y);
            marker.icon.draw(canvas);
            if (marker.title != null) {
                canvas.drawText(marker.title, x, y + paint.getTextSize(), paint);
            }
        }
    }
}
