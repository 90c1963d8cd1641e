/*
 * Builds marker images for the station map: a white circle with a green stroke for a cluster, the
 * station icon for one station, and a view pairing that icon with a free car count.
 */
package com.evnera.cabs.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.amap.cluster.ClusterItem;
import com.evnera.cabs.amap.cluster.ClusterRender;

public class StationClusterRender implements ClusterRender {

    private Context mContext;

    public StationClusterRender(Context context) {
        this.mContext = context;
    }

    @Override
    public Drawable getClusterDrawable(int clusterNum) {
        // The bitmap is a square whose side is the big_view_height dimension in pixels.
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.big_view_height);
        Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.circle_bg_white_solide_green_stroken);
        drawable.setBounds(0, 0, w, w);
        drawable.draw(canvas);
        return new BitmapDrawable(bmp);
    }

    @Override
    public Drawable getDrawable(ClusterItem clusterItem) {
        // A new bitmap is decoded on each call; the overlay caches the descriptors it builds from
        // it.
        return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.location_cabs_station));
    }

    public View getView(Drawable drawable, int freeCarNum) {
        View convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.marker_bitmap, null, false);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.marker_drawable);
        imageView.setImageDrawable(drawable);

        TextView text = (TextView) convertView.findViewById(R.id.text_free_car);
        // Appending "" makes a string, so setText does not read the number as a string resource
        // id.
        text.setText(freeCarNum + "");
        return convertView;
    }
}
