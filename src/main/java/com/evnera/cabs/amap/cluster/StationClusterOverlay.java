/*
 * Shows stations on an AMap as single station markers or, below a target zoom, as clusters of
 * stations in the same screen grid cell. A worker thread copies the station list, groups it, and
 * posts message 2 so the handler, on the thread that built the overlay, swaps station markers for
 * cluster markers; the worker then waits on mCLocks until asyncReCalucate or destory notifies it.
 * mPLocks guards the station list, mCLocks the cluster list and the worker's waits, and mloadData
 * marks a data rebuild that the worker and handler skip. Selection is applied through message 3.
 */
package com.evnera.cabs.amap.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.evnera.cabs.amap.BitmapDescCache;
import com.evnera.cabs.amap.StationClusterRender;
import com.evnera.cabs.data.StationGraphic;

import java.util.ArrayList;
import java.util.List;

public class StationClusterOverlay implements AMap.OnMarkerClickListener{
    private AMap mAMap;
    private Context mContext;
    private List<Cluster> mClusters;
    private List<StationGraphic> mPoints;
    /**
     * Guards the station list.
     */
    private Object mPLocks = new Object();
    /**
     * Guards mClusters and is the monitor the worker waits on and is notified through.
     */
    private Object mCLocks = new Object();
    private StationGraphic mSelectedStationGraphic;
    /**
     * True while reload or addStationGraphic rebuilds markers; the worker, assignToCluster and the
     * handler's message 2 check it to skip or abort their work, and a second rebuild started
     * meanwhile returns without doing anything.
     */
    private boolean mloadData = false;
    /**
     * Zoom strictly below which stations are clustered.
     */
    private float mTargetLevel;
    /**
     * Side of a grid cell in screen pixels, 80 by default; calculateRect also widens the view by
     * it.
     */
    private int mClusterSize;
    private ClusterRender mClusterRender;

    private ClusterItemClickListener mClusterItemClickListener;
    private BitmapDescCache mBitmapCache;

    /**
     * Message 2 draws the clusters unless a rebuild is running; message 3 applies a selection and,
     * for a non-null station, tells the listener, passing that station's marker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                if (!mloadData) {
                    addClusterToMap();
                }
            } else if (msg.what ==3) {
                drawSelect((StationGraphic)msg.obj);
                if(msg.obj != null && mClusterItemClickListener != null) {
                    mClusterItemClickListener.onClick(mSelectedStationGraphic == null? null: mSelectedStationGraphic.getMarker(),(StationGraphic) msg.obj);
                }
            }
        }
    };

    private Thread mWorkThread = null;
    /**
     * Cleared by destory; the worker's loop tests it.
     */
    private boolean mThreadRun = true;

    class ClusterRunnable implements Runnable {
        @Override
        public void run() {
            // Background priority keeps grouping passes from competing with foreground threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (mThreadRun) {

                // An interrupt ends a wait early and is swallowed; the loop then carries on and
                // rechecks mThreadRun.
                try {
                    synchronized (mCLocks) {
                        // With no stations the worker sleeps here until notified.
                        if (mPoints.isEmpty()) {
                            mCLocks.wait();
                        }
                    }
                } catch (InterruptedException e) {

                }

                if (!mloadData) {
                    List<StationGraphic> tempPoints = new ArrayList<StationGraphic>();
                    synchronized (mPLocks) {
                        tempPoints.addAll(mPoints);
                    }
                    // Rechecked because a rebuild may have started while the copy was taken.
                    if (!mloadData) {
                        // The pass holds mCLocks until it waits, so a regroup request can neither
                        // clear the clusters mid-pass nor notify before the wait.
                        synchronized (mCLocks) {
                            // The pass adds to whatever clusters are listed; asyncReCalucate
                            // empties the list before it wakes the worker.
                            assignToCluster(tempPoints);
                            Message msg = mHandler.obtainMessage(2);
                            mHandler.sendMessage(msg);

                            try {
                                // wait releases mCLocks, so the handler can draw the clusters, and
                                // the next pass runs only after another notify.
                                mCLocks.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers itself as the map's marker click listener and starts the worker, which waits while
     * the station list is empty.
     */
    public StationClusterOverlay(Context context, AMap amap, float clusterTargetLevel) {
        mContext = context;
        mAMap = amap;
        mTargetLevel = clusterTargetLevel;
        mPoints = new ArrayList<StationGraphic>();
        mClusters = new ArrayList<Cluster>();
        mClusterSize = 80;
        mAMap.setOnMarkerClickListener(this);
        // Up to 40 descriptor keys are cached.
        mBitmapCache = new BitmapDescCache(40);

        mWorkThread = new Thread(new ClusterRunnable());
        mWorkThread.start();
    }

    public float getClusterTargetLevel() {
        return mTargetLevel;
    }

    public void setClusterSize(int clusterSize) {
        this.mClusterSize = clusterSize;
    }

    public void setClusterItemClickListener(ClusterItemClickListener clusterItemClickListener) {
        this.mClusterItemClickListener = clusterItemClickListener;
    }

    /**
     * Shows every station as a single marker whatever the zoom, after removing all station and
     * cluster markers; with mloadData set meanwhile, a pending message 2 draws nothing and a
     * running pass stops early.
     */
    public void reload() {
        if (!mloadData) {
            mloadData = true;
            cleanSingleMarker();
            removeAllClusters();
            synchronized (mPLocks) {
                for (StationGraphic station : mPoints) {
                    addSingleMarkerToMap(station);
                }
            }
            mloadData = false;
        }
    }

    /**
     * The station is listed first, then placed for the current zoom: merged at once into a cluster
     * marker when clustering applies, otherwise drawn as its own marker.
     */
    public void addSingleStationGraphic(StationGraphic clusterItem) {
        synchronized (mPLocks) {
            mPoints.add(clusterItem);
        }

        float level = mAMap.getCameraPosition().zoom;
        if (isNeedCluster(level)) {
            synchronized (mCLocks) {
                assignSingleClusterItem(clusterItem);//单个集群
            }
        } else {
            addSingleMarkerToMap(clusterItem);
        }
    }

    /**
     * Replaces all stations: drops a pending cluster draw, clears the selection and every marker,
     * empties the list, then adds each station in turn.
     */
    public void addStationGraphic(List<StationGraphic> stations) {
        if (!mloadData) {
            mloadData = true;
            // Otherwise a draw queued from a pass over the old list could run after the rebuild,
            // remove the new station markers and draw clusters instead.
            mHandler.removeMessages(2);
            mSelectedStationGraphic = null;
            removeAllClusters();
            clear();

            for (int i = 0; i < stations.size(); i++) {
                StationGraphic station = stations.get(i);
                addSingleStationGraphic(station);
            }

            mloadData = false;
        }
    }

    public void setClusterRender(ClusterRender clusterRender) {
        mClusterRender = clusterRender;
    }

    /**
     * Runs on the handler's thread: removes every station marker, then adds a marker for each
     * listed cluster.
     */
    private void addClusterToMap() {
        if (!mloadData) {
            cleanSingleMarker();
            synchronized (mCLocks) {
                for (Cluster cluster : mClusters) {
                    addSingleClusterToMap(cluster);
                }
            }
        }
    }

    private void addSingleMarkerToMap(StationGraphic clusterItem) {
        LatLng latlng = clusterItem.getPosition();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        // Anchored at bottom centre so the icon's bottom edge sits on the station's position;
        // zIndex 0 is the level drawSelect restores.
        markerOptions.anchor(0.5f,1.0f);
        markerOptions.icon(getBitmapDes(clusterItem));
        markerOptions.zIndex(0);
        Marker marker = mAMap.addMarker(markerOptions);
        clusterItem.setMarker(marker);
    }

    private void addSingleClusterToMap(Cluster cluster) {
        LatLng latlng = cluster.getCenterLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        // Centred on the cluster's position and iconed with its station count.
        markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster.getClusterCount()));
        Marker marker = mAMap.addMarker(markerOptions);
        cluster.setMarker(marker);
    }

    /**
     * Puts one station into the grid cell its screen position falls in, named "cx;cy" from integer
     * division by mClusterSize: with 80, a point at (250, 90) goes to "3;1".
     */
    private void assignSingleClusterItem(ClusterItem clusterItem) {
        StationGraphic site = (StationGraphic) clusterItem;
        Point screenXy = mAMap.getProjection().toScreenLocation(clusterItem.getPosition());

        int cx = screenXy.x / mClusterSize;
        int cy = screenXy.y / mClusterSize;
        String name = cx + ";" + cy;

        Cluster cluster = findCluster(name);
        if (cluster != null) {
            LatLng origin = cluster.getCenterLatLng();
            // The centre becomes the midpoint of the old centre and the new station, so later
            // stations weigh more: stations at latitude 0, 2 and 4 give 1, then 2.5.
            double nLat = (origin.latitude + site.getPosition().latitude) / 2;
            double nLng = (origin.longitude + site.getPosition().longitude) / 2;

            cluster.setCenterLatLng(new LatLng(nLat, nLng));
            int nx = (cluster.getCenterPoint().x + screenXy.x) / 2;
            int ny = (cluster.getCenterPoint().y + screenXy.y) / 2;
            cluster.setCenterPoint(new Point(nx, ny));

            cluster.addClusterItem(site);

            // The existing marker is moved and re-iconed in place rather than re-added. A cluster
            // the handler has yet to put on the map gets its marker from there.
            if (cluster.getMarker() != null) {
                updateCluster(cluster);
            }
        } else {
            // A new cluster's marker is added before the cluster is listed.
            Cluster newCluster = new Cluster(screenXy, site.getPosition());
            newCluster.setName(name);
            newCluster.addClusterItem(site);
            addSingleClusterToMap(newCluster);
            mClusters.add(newCluster);
        }
    }

    /**
     * Clears the clusters and wakes the worker to regroup the current points; the result arrives
     * as message 2. A grouping pass in progress is waited out first. Always returns true.
     */
    public boolean asyncReCalucate() {
        if (!mloadData) {
            synchronized (mCLocks) {
                mHandler.removeMessages(2);
                removeAllClusters();
                mCLocks.notify();
            }
        }

        return true;
    }

    /**
     * Removes each station's marker from the map but keeps the stations; a failed removal is
     * printed and the loop goes on.
     */
    public void cleanSingleMarker() {
        synchronized (mPLocks) {
            for (StationGraphic station : mPoints) {
                if (station.getMarker() != null) {
                    try {
                        station.getMarker().remove();
                        station.setMarker(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The key "Cluster:"+num gives each count one cached image, kept apart from the station keys,
     * which are bare counts.
     */
    private BitmapDescriptor getBitmapDes(int num) {
        String key = "Cluster:" + num;
        BitmapDescriptor bmp = mBitmapCache.get(key);
        if (bmp == null) {
            TextView textView = new TextView(mContext);
            textView.setText(String.valueOf(num));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Falls back to a plain white background when no render is set or it gives no
            // drawable.
            if (mClusterRender != null && mClusterRender.getClusterDrawable(num) != null) {
                textView.setBackgroundDrawable(mClusterRender.getClusterDrawable(num));
            } else {
                textView.setBackgroundColor(Color.WHITE);
            }
            bmp = BitmapDescriptorFactory.fromView(textView);
            mBitmapCache.put(key, bmp);
        }
        return bmp;
    }

    /**
     * Keyed by the idle car count, so stations with the same count share one descriptor, for
     * example "3". Needs a StationClusterRender set through setClusterRender before any station
     * marker is drawn, since its getView builds the image.
     */
    private BitmapDescriptor getBitmapDes(StationGraphic station) {
        String key = "" + station.getIdleCarNum();
        BitmapDescriptor bmp = mBitmapCache.get(key);
        if (bmp == null) {
            Drawable drawable = mClusterRender.getDrawable(station);
            bmp = BitmapDescriptorFactory.fromView(((StationClusterRender)mClusterRender).getView(drawable, station.getIdleCarNum()));
            mBitmapCache.put(key, bmp);
        }
        return bmp;
    }

    /**
     * Moves the existing marker to the cluster's new centre and swaps its icon for the current
     * count.
     */
    private void updateCluster(Cluster cluster) {
        Marker marker = cluster.getMarker();
        marker.setPosition(cluster.getCenterLatLng());
        marker.setAnchor(0.5f, 0.5f);
        marker.setIcon(getBitmapDes(cluster.getClusterCount()));
    }

    /**
     * Strictly below: with a target of 12, zoom 11.5 clusters and zoom 12 shows single markers.
     */
    private boolean isNeedCluster(float level) {
        if (level < mTargetLevel) {
            return true;
        }
        return false;
    }

    /**
     * Removes every station marker and empties the station list; clusters are left to
     * removeAllClusters.
     */
    public void clear() {
        synchronized (mPLocks) {
            for (int i = 0; i < mPoints.size(); i++) {
                Marker marker = mPoints.get(i).getMarker();
                if (marker != null) {
                    try {
                        marker.remove();
                        mPoints.get(i).setMarker(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mPoints.clear();
        }
    }

    /**
     * Removes each cluster marker, printing any failure, and empties the cluster list.
     */
    public void removeAllClusters() {
        synchronized (mCLocks) {
            for (int i = 0; i < mClusters.size(); i++) {
                Marker marker = mClusters.get(i).getMarker();
                if (marker != null) {
                    try {
                        marker.remove();
                        mClusters.get(i).setMarker(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mClusters.clear();
        }
    }

    /**
     * Picking the station already selected does nothing; otherwise a pending selection message is
     * dropped so only the latest one is applied. A null station always posts, which clears the
     * selection without calling the listener.
     */
    public void select(StationGraphic station) {
        if(!selectSame(station)) {
            mHandler.removeMessages(3);

            Message msg = mHandler.obtainMessage(3);
            msg.obj = station;
            msg.sendToTarget();
        }
    }

    private boolean selectSame(StationGraphic station) {
        // False when either side is null; otherwise the stations match by id.
        return mSelectedStationGraphic == null || station == null?false:station.getId().equals(mSelectedStationGraphic.getId());
    }

    private void drawSelect(StationGraphic station) {

        // The previous selection gets its normal icon and z-index back before the new one is
        // enlarged and raised.
        if (mSelectedStationGraphic != null && mSelectedStationGraphic.getMarker() != null) {
            mSelectedStationGraphic.getMarker().setIcon(getBitmapDes(mSelectedStationGraphic));
            mSelectedStationGraphic.getMarker().setZIndex(0.0f);
        }

        if (station != null && station.getMarker() != null) {
            BitmapDescriptor selectBmp = getSelectedBitmap(station);
            station.getMarker().setZIndex(0.5f);
            station.getMarker().setIcon(selectBmp);
            station.getMarker().setToTop();
        }

        // Recorded even when null or without a marker, and then the next call has nothing to
        // restore.
        this.mSelectedStationGraphic = station;
    }

    private BitmapDescriptor getSelectedBitmap(StationGraphic station) {
        // One key for all stations, so every selected station shows the same enlarged render
        // image, without its count.
        String key = "0_selected";
        BitmapDescriptor selectBmp = mBitmapCache.get(key);
        if (selectBmp == null) {
            // Needs the render's getDrawable to return a BitmapDrawable, as StationClusterRender's
            // does.
            Bitmap srcBmp = ((BitmapDrawable)mClusterRender.getDrawable(station)).getBitmap();
            selectBmp = BitmapDescriptorFactory.fromBitmap(scaleBitmap(srcBmp, 1.2f, 1.2f));
            mBitmapCache.put(key, selectBmp);
        }
        return selectBmp;
    }

    private Bitmap scaleBitmap(Bitmap src, float sx, float sy) {
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        // Scaled by the matrix without filtering: a 100x120 source at 1.2 gives 120x144.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    /**
     * Returns the visible bounds widened by mClusterSize pixels on every side, so the area reaches
     * one cell past the screen edge.
     */
    public LatLngBounds calculateRect() {
        VisibleRegion region = mAMap.getProjection().getVisibleRegion();
        LatLngBounds mapBounds = region.latLngBounds;

        Point point = mAMap.getProjection().toScreenLocation(mapBounds.southwest);
        // Screen y grows downward, so the south-west corner moves left and down and the north-east
        // corner moves right and up.
        point.offset(-mClusterSize, mClusterSize);
        LatLng sw = mAMap.getProjection().fromScreenLocation(point);

        point = mAMap.getProjection().toScreenLocation(mapBounds.northeast);
        point.offset(mClusterSize, -mClusterSize);
        LatLng ne = mAMap.getProjection().fromScreenLocation(point);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(sw);
        builder.include(ne);
        return builder.build();
    }

    /**
     * Returns true, consuming the tap, when a station marker matches or when clustering applies,
     * in which case any tap clears the selection. An unmatched marker at single-marker zoom
     * deselects and returns false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == null) {
            select(null);
        } else {
            float level = mAMap.getCameraPosition().zoom;
            if (!isNeedCluster(level)) {
                synchronized (mPLocks) {
                    for (StationGraphic item : mPoints) {
                        if (marker.equals(item.getMarker())) {
                            select(item);
                            return true;
                        }
                    }
                }
                select(null);
            } else {
                select(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Same grid merge as assignSingleClusterItem, but it touches no marker; the handler draws them
     * after message 2. It stops at the next station once mloadData is set. The worker calls it
     * holding mCLocks, which findCluster and the add take again, since Java locks are reentrant.
     */
    public void assignToCluster(List<StationGraphic> stations) {
        for (StationGraphic site : stations) {
            if (mloadData) {
                break;
            }

            Point screenXy = mAMap.getProjection().toScreenLocation(site.getPosition());

            int cx = screenXy.x / mClusterSize;
            int cy = screenXy.y / mClusterSize;
            String name = cx + ";" + cy;

            Cluster cluster = findCluster(name);
            if (cluster != null) {//合并
                LatLng origin = cluster.getCenterLatLng();
                double nLat = (origin.latitude + site.getPosition().latitude) / 2;
                double nLng = (origin.longitude + site.getPosition().longitude) / 2;

                cluster.setCenterLatLng(new LatLng(nLat, nLng));
                int nx = (cluster.getCenterPoint().x + screenXy.x) / 2;
                int ny = (cluster.getCenterPoint().y + screenXy.y) / 2;
                cluster.setCenterPoint(new Point(nx, ny));

                cluster.addClusterItem(site);
            } else {//新建
                Cluster newCluster = new Cluster(screenXy, site.getPosition());
                newCluster.setName(name);
                newCluster.addClusterItem(site);
                synchronized (mCLocks) {
                    mClusters.add(newCluster);
                }
            }
        }
    }

    /**
     * Linear search by cell name; returns null when no cluster has that name.
     */
    private Cluster findCluster(String name) {
        synchronized (mCLocks) {
            for (Cluster cluster : mClusters) {
                if (cluster.getName().equals(name)) {
                    return cluster;
                }
            }
            return null;
        }
    }

    /**
     * Recycles every cached descriptor, notifies the worker, clears the flag its loop tests and
     * interrupts it; the interrupt reaches the worker even in a wait entered after the notify.
     */
    public void destory() {
        mBitmapCache.destory();
        synchronized (mCLocks) {
            mCLocks.notify();
        }
        mThreadRun = false;
        mWorkThread.interrupt();
    }
}
