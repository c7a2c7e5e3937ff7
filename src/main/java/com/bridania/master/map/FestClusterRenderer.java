/*
 * Draws map markers for Pin items. A single pin gets the ready-made icon for its category from a
 * map the caller passes in. A group of pins gets a composed bitmap of shadow, tinted pin, outline,
 * white dot and the group's size. A caller can also mark one cluster so it is shown as separate
 * pins instead of a group; the mark is matched by the cluster's string form and is cleared when a
 * cluster with that same string is rendered as a cluster marker.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bridania.master.R;
import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.HashMap;

/**
 * Custom cluster renderer class to handle non-cluster and cluster icons and text
 */
public class FestClusterRenderer extends DefaultClusterRenderer<Pin> {

    private Context mContext;
    /**
     * Keyed by pin category id; the constructor replaces this empty map with the caller's own
     * object, so icons the caller adds to it later are found here too.
     */
    private HashMap<Long, Bitmap> mBitmapMap = new HashMap<>();
    /**
     * The cluster to show as separate pins, or null when none is marked.
     */
    private Cluster<Pin> mCluster;

    public FestClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager, HashMap<Long, Bitmap> bitmapMap) {
        super(context, map, clusterManager);
        this.mContext = context;
        this.mBitmapMap = bitmapMap;
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        // Clusters are matched by toString rather than by identity, so a different cluster object
        // with the same string form still counts as the marked one.
        if(mCluster != null && cluster.toString().equals(mCluster.toString())) {
            return false;
        } else {
            return super.shouldRenderAsCluster(cluster);
        }
    }

    /**
     * Temporarily prevent the rendering of a specific cluster
     * @param cluster The cluster to not render
     */
    public void setClusterToNotRender(Cluster<Pin> cluster) {
        mCluster = cluster;
    }

    @Override
    public void onClusterRendered(Cluster<Pin> cluster, Marker marker) {
        // Once the marked cluster is drawn as a cluster marker, the mark is dropped so that later
        // passes group it normally.
        if(mCluster != null && cluster.toString().equals(mCluster.toString())) {
            mCluster = null;
        }
        super.onClusterRendered(cluster, marker);
    }

    @Override
    protected void onBeforeClusterItemRendered(Pin item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmapMap.get(item.getMapPinCategoryId())));
    }

    @Override
    public void onBeforeClusterRendered(Cluster<Pin> cluster, MarkerOptions markerOptions) {
        //main pin base color
        Bitmap mainPin = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.pin_base);
        //pin border/outline
        Bitmap pinFrame = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.pin_outline);
        //shadow below each pin
        Bitmap shadow = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.pin_shadow);
        //center white dot
        Bitmap pinCenter = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.pin_center);

        //canvas to paint bitmaps to
        //leave some bottom margin to allow for the shadow
        Bitmap canvasBitMap = Bitmap.createBitmap(mainPin.getWidth(), mainPin.getHeight() + 6,
                Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(canvasBitMap);

        //add shadow
        comboImage.drawBitmap(shadow, (comboImage.getWidth() - shadow.getWidth()) / 2, comboImage.getHeight() - shadow.getHeight(), null);

        //add main pin
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_ATOP paints the theme color only where the base pin bitmap already has pixels, so
        // the pin keeps its shape and transparency but takes on the color.
        paint.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.main_fest_color),
                PorterDuff.Mode.SRC_ATOP));
        comboImage.drawBitmap(mainPin, 0, 0, paint);

        //add outline/border
        comboImage.drawBitmap(pinFrame, 0, 0, null);

        //add center white dot
        int horizCenter = (comboImage.getWidth() - pinCenter.getWidth()) / 2;
        // The vertical offset uses the pin's width, not its height, which centers the dot in a
        // square at the top of the pin; for a pin 40 wide and 60 tall with a 20-wide dot, both
        // offsets are (40-20)/2 = 10.
        int vertCenter = (mainPin.getWidth() - pinCenter.getWidth()) / 2;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        comboImage.drawBitmap(pinCenter, horizCenter, vertCenter, paint);

        //get text paint
        String text = String.valueOf(cluster.getSize());
        paint = getTextPaint(text, pinCenter.getWidth());
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // The text is centered horizontally, and a baseline at (canvas width + text height) / 2
        // centers its box in that same top square; a 40-wide canvas with text 14 pixels high puts
        // the baseline at 27.
        int height = rect.height();

        //add text
        comboImage.drawText(text, comboImage.getWidth()/2, (comboImage.getWidth() + height)/2, paint);

        // Doubles both sides without filtering, so the finished icon, count text included, is
        // enlarged with hard pixel edges.
        Bitmap finalImage = Bitmap.createScaledBitmap(canvasBitMap,
                canvasBitMap.getWidth() * 2,
                canvasBitMap.getHeight() * 2,
                false);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(finalImage));
    }

    /**
     * Builds a bold, centered, anti-aliased paint tinted with the theme color. It starts at size
     * 36 and steps down one unit at a time until the measured text is no wider than iconWidth
     * minus 8; a 30-pixel dot, for example, allows text up to 22 pixels wide.
     */
    private Paint getTextPaint(String text, int iconWidth) {
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.main_fest_color),
                PorterDuff.Mode.SRC_ATOP));
        paint.setTextSize(36);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setAntiAlias(true);

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        while (rect.width() > (iconWidth - 8)) {
            paint.setTextSize(paint.getTextSize() - 1);
            rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
        }
        return paint;
    }
}
