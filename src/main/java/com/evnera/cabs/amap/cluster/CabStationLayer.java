/*
 * Draws cab stations on an AMap map. At or below the threshold zoom given to the constructor it
 * shows numbered cluster markers, and above it one marker per station; it also animates the
 * selected station's icon. A background thread, woken by refreshMap(), works under a shared lock:
 * it moves clusters and markers that left the view or the station list into removal queues,
 * buckets stations into grid cells about 256 screen pixels wide, then posts a draw message. The
 * handler, on the constructing thread's looper, takes the same lock in draw() to remove queued
 * markers and to add or update the rest. Selection goes through a message that restarts a Timer
 * task, whose scaled frames come back to the handler.
 */
package com.evnera.cabs.amap.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.evnera.cabs.R;
import com.evnera.cabs.amap.BitmapCache;
import com.evnera.cabs.amap.RecycleInterface;
import com.evnera.cabs.data.StationGraphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs its own clustering thread and listens for AMap marker clicks; call destory() when finished
 * so the thread and timer end.
 */
public class CabStationLayer implements Runnable, OnMarkerClickListener
{
	/** 聚合分块的像素大小 */
	private int clusterSize = 256;
	/**
	 * Master station list read on both threads; clusters and markers whose ids are no longer in it
	 * are dropped on the next pass.
	 */
	private List<StationGraphic> cabStations = new ArrayList<StationGraphic>();
	/**
	 * Station id to its individual marker; filled only while the camera is zoomed past the
	 * threshold.
	 */
	private HashMap<String, Marker> markerMap = new HashMap<String, Marker>();
	/**
	 * Grid of clusters keyed by row and column, holding one zoom level at a time.
	 */
	private ArrayMemory<Cluster> clusterMemory = new ArrayMemory<Cluster>();
	/**
	 * Threshold zoom: a camera zoom at or below it clusters, and one above it shows single
	 * stations.
	 */
	private int zoom = 10;
	private BitmapCache<BitmapDescriptor> markerBitmapCache;
	private BitmapCache<BitmapDescriptor> clusterBitmapCache;
	/**
	 * Per integer zoom, one grid cell's span in microdegrees, latitude first and longitude second.
	 */
	private SparseArray<int[]> resolutionLatLon = new SparseArray<int[]>();
	/**
	 * Monitor shared by the background pass, draw() and refreshMap(); the thread also waits on it
	 * between passes.
	 */
	private Object lock = new Object();
	/**
	 * This list and the map below hold clusters and markers detached by the background pass, whose
	 * map markers draw() removes on the handler thread.
	 */
	private ArrayList<Cluster> invalidCluster = new ArrayList<Cluster>();
	private HashMap<String, Marker> invalidMarker = new HashMap<String, Marker>();
	/**
	 * Cleared by destory(); the background loop checks it between steps and exits.
	 */
	private boolean active = true;
	private Context context;
	private AMap aMap;
	private Thread thread;
	private StationGraphic selectedStation;
	private ClusterItemClickListener listener;
	private AnimationRun animationRun;
	private Timer timer;
	/**
	 * Milliseconds between animation frames.
	 */
	private int animInterval = 40;
	private static final int MSG_DRAW_CHANGE = 1;
	private static final int MSG_ANIM_STEP = 2;
	private static final int MSG_ANIM_FINISH = 3;
	private static final int MSG_ANIM_START = 4;
	/**
	 * Bound to the looper of the thread that builds the layer; draw() and every marker change from
	 * the animation run here.
	 */
	private Handler handler = new Handler(Looper.myLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_DRAW_CHANGE:
				// Held against the background pass, which changes the same maps and lists.
				synchronized (lock)
				{
					draw();
				}
				break;
			case MSG_ANIM_STEP:
				AnimationRun animation = (AnimationRun) msg.obj;
				// Frames from a task that has since been replaced or stopped are ignored by
				// comparing it with the current task.
				if (animation != null && animationRun == animation)
				{
					if (selectedStation != null)
					{
						Marker old = markerMap.get(selectedStation.getId());
						if (old != null)
						{
							old.setIcon(animation.getAnimation());
							old.setZIndex(1.0f);
							old.setObject(selectedStation.getIdleCarNum());
						}
					}
				}
				break;
			case MSG_ANIM_FINISH:
				stopAnimation();
				break;
			case MSG_ANIM_START:
				// Stopping first lets startAnimation() below create a new task, since it does
				// nothing while one exists.
				stopAnimation();
				if (selectedStation != null)
				{
					// Returns the previously selected station's marker to the cached icon and the
					// lower z-index before the selection changes.
					if (markerMap.containsKey(selectedStation.getId()))
					{
						Marker old = markerMap.get(selectedStation.getId());
						old.setIcon(getBitmapDescriptor(selectedStation));
						old.setZIndex(0.5f);
						old.setObject(selectedStation.getIdleCarNum());
					}
				}
				StationGraphic station = (StationGraphic) msg.obj;
				selectedStation = station;
				// A null station only clears the selection and leaves no animation running.
				if (station != null)
				{
					startAnimation(getStationBitmap(station.getIdleCarNum()));
				}
				break;
			}
		}
	};

	/**
	 * Builds two icon caches of 40 entries whose callback recycles each descriptor handed to it,
	 * and starts the clustering thread at once, so a first pass runs without refreshMap().
	 */
	public CabStationLayer(Context context, AMap aMap, int zoom)
	{
		this.context = context;
		this.aMap = aMap;
		this.zoom = zoom;
		RecycleInterface recyle = new RecycleInterface()
		{
			@Override
			public void recycle(Object object)
			{
				((BitmapDescriptor) object).recycle();
			}
		};
		markerBitmapCache = new BitmapCache<BitmapDescriptor>(40, recyle);
		clusterBitmapCache = new BitmapCache<BitmapDescriptor>(40, recyle);

		thread = new Thread(this);
		thread.start();
		timer = new Timer("animation");
	}

	/**
	 * Appends without checking ids, so a repeated station is kept twice; the map changes only
	 * after refreshMap() wakes a pass.
	 */
	public void add(List<StationGraphic> stations)
	{
		cabStations.addAll(stations);
	}

	/**
	 * Replaces the entry with the same id in place, or appends when the loop runs past the end.
	 * With three stations and a match at index 1, i stops at 1 and nothing is appended.
	 */
	public void updateOrAdd(StationGraphic station)
	{
		int i = 0;
		for (; i < cabStations.size(); i++)
		{
			if (cabStations.get(i).getId().equals(station.getId()))
			{
				cabStations.set(i, station);
				break;
			}
		}
		if (i >= cabStations.size())
		{
			cabStations.add(station);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made through it are seen by the background
	 * pass.
	 */
	public List<StationGraphic> getCabStations()
	{
		return cabStations;
	}

	/**
	 * Linear search by id; returns null when no station matches.
	 */
	public StationGraphic find(String id)
	{
		for (StationGraphic graphic : cabStations)
		{
			if (graphic.getId().equals(id))
			{
				return graphic;
			}
		}
		return null;
	}

	public void setOnMarkerCliker(ClusterItemClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Turns a size-by-size pixel square at the screen's top-left into its latitude and longitude
	 * span in microdegrees, computed once per integer zoom and read from the cache afterwards. If
	 * that square spans 0.01 degrees of latitude, res[0] is 10000.
	 */
	private int[] getLatLngRange(int zoom, int size)
	{
		int[] res = null;
		if (resolutionLatLon.indexOfKey(zoom) < 0)
		{
			LatLng leftTopLatLng = aMap.getProjection().fromScreenLocation(new Point(0, 0));
			LatLng rightBottomLatLng = aMap.getProjection().fromScreenLocation(new Point(size, size));
			res = new int[] { (int) Math.abs(leftTopLatLng.latitude * 1E6 - rightBottomLatLng.latitude * 1E6),
							(int) Math.abs(leftTopLatLng.longitude * 1E6 - rightBottomLatLng.longitude * 1E6) };
			resolutionLatLon.put(zoom, res);
		}
		else
		{
			res = resolutionLatLon.get(zoom);
		}
		return res;
	}

	/**
	 * Maps a position to a grid row and column by integer division of its microdegree value by the
	 * cell span. With res[0] of 10000, latitude 39.905 gives 39905000 / 10000 = row 3990; the
	 * division truncates toward zero.
	 */
	private int[] getCoordinate(LatLng latlng, int[] res)
	{
		int late6 = (int) (latlng.latitude * 1E6);
		int lnge6 = (int) (latlng.longitude * 1E6);
		return new int[] { late6 / res[0], lnge6 / res[1] };
	}

	/**
	 * Inverse of getCoordinate(): the cell's corners are row and row+1 times the span, turned back
	 * into degrees, so row 3990 with span 10000 covers latitudes 39.90 to 39.91.
	 */
	private LatLngBounds getBounds(int row, int colum, int[] res)
	{
		LatLng buttomLeft = new LatLng(row * res[0] * 0.000001, colum * res[1] * 0.000001);
		LatLng topRight = new LatLng((row + 1) * res[0] * 0.000001, (colum + 1) * res[1] * 0.000001);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(buttomLeft);
		builder.include(topRight);
		return builder.build();
	}

	/**
	 * The visible region grown by one grid cell on every side, so clusters at the edge are kept
	 * while they are partly on screen.
	 */
	public LatLngBounds getVisionBounds()
	{
		VisibleRegion vRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds mapBounds = vRegion.latLngBounds;
		int zoom = (int) aMap.getCameraPosition().zoom;
		int[] res = getLatLngRange(zoom, clusterSize);
		double minlat = mapBounds.southwest.latitude - res[0] * 0.000001;
		double minlon = mapBounds.southwest.longitude - res[1] * 0.000001;
		double maxlat = mapBounds.northeast.latitude + res[0] * 0.000001;
		double maxlon = mapBounds.northeast.longitude + res[1] * 0.000001;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(minlat, minlon));
		builder.include(new LatLng(maxlat, maxlon));
		mapBounds = builder.build();
		return mapBounds;
	}

	/**
	 * Empties only the station list; the markers follow on the next pass.
	 */
	public void clear()
	{
		cabStations.clear();
	}

	/**
	 * Runs on the handler thread under the lock. Removals come first, so markers the pass detached
	 * leave the map before new ones are added for the same stations or cells.
	 */
	private void draw()
	{
		if (!invalidMarker.isEmpty())
		{
			Set<Entry<String, Marker>> markerEntry = invalidMarker.entrySet();
			Iterator<Entry<String, Marker>> iterator = markerEntry.iterator();
			while (iterator.hasNext())
			{
				Entry<String, Marker> entry = iterator.next();
				Marker marker = entry.getValue();
				marker.remove();
				iterator.remove();
			}
		}

		if (!invalidCluster.isEmpty())
		{
			Iterator<Cluster> iClusters = invalidCluster.iterator();
			while (iClusters.hasNext())
			{
				Cluster cluster = iClusters.next();
				Marker marker = cluster.getMarker();
				if (marker != null)
				{
					marker.remove();
					cluster.setMarker(null);
				}
				iClusters.remove();
			}
		}

		// The pass empties the grid when zoomed past the threshold, so this normally draws only at
		// cluster zoom levels.
		if (!clusterMemory.isEmpty())
		{
			Marker marker;
			Cluster cluster;
			List<Cluster> clusters = clusterMemory.toArray();
			for (int i = 0; i < clusters.size(); i++)
			{
				cluster = clusters.get(i);
				marker = cluster.getMarker();
				if (marker != null)
				{
					// The marker object holds the count its icon was drawn for, so the icon and
					// position are redone only when the count differs.
					int count = (int) marker.getObject();
					if (count != cluster.getClusterCount())
					{
						BitmapDescriptor icon = getBitmapDescriptor(cluster);
						marker.setIcon(icon);
						marker.setPosition(cluster.getCenterLatLng());
						marker.setObject(cluster.getClusterCount());
					}
				}
				else
				{
					BitmapDescriptor icon = getBitmapDescriptor(cluster);
					// New cluster markers sit at z-index 0.5, with their count stored for the
					// comparison above.
					marker = makeMarker(cluster.getCenterLatLng(), icon, 0.5f);
					marker.setObject(cluster.getClusterCount());
					cluster.setMarker(marker);
				}
			}
		}

		// Single-station markers are made only above the threshold; at or below it, the pass has
		// queued all of them for removal.
		int zoom = (int) aMap.getCameraPosition().zoom;
		if (this.zoom < zoom)
		{
			for (int i = 0; i < cabStations.size(); i++)
			{
				StationGraphic cabStation = cabStations.get(i);
				if (markerMap.containsKey(cabStation.getId()))
				{
					BitmapDescriptor icon;
					Integer carNum;
					Marker marker = markerMap.get(cabStation.getId());
					if (selectedStation != null && selectedStation.getId().equals(cabStation.getId()))
					{
						// 选中状态显示放大的图标
						if (animationRun != null)
						{
							icon = animationRun.getAnimation();
						}
						else
						{
							icon = getScaleBitmap(cabStation, 1.4f);
						}
						marker.setIcon(icon);
						marker.setZIndex(1.0f);
					}
					else
					{
						// The stored idle car number decides whether the cached icon must be
						// swapped; a null object forces the swap.
						carNum = (Integer) marker.getObject();
						if (carNum == null || carNum != cabStation.getIdleCarNum())
						{
							icon = getBitmapDescriptor(cabStation);
							marker.setIcon(icon);
							marker.setZIndex(0.5f);
							marker.setObject(cabStation.getIdleCarNum());
						}
					}
				}
				else
				{
					// The selected station's new marker gets z-index 1.0, so it draws above its
					// neighbours at 0.5.
					if (selectedStation != null && selectedStation.getId().equals(cabStation.getId()))
					{
						BitmapDescriptor icon;
						if (animationRun != null)
						{
							icon = animationRun.getAnimation();
						}
						else
						{
							icon = getScaleBitmap(cabStation, 1.4f);
						}
						Marker marker = makeMarker(cabStation.getPosition(), icon, 1.0f);
						marker.setObject(cabStation.getIdleCarNum());
						markerMap.put(cabStation.getId(), marker);
					}
					else
					{
						BitmapDescriptor icon = getBitmapDescriptor(cabStation);
						Marker marker = makeMarker(cabStation.getPosition(), icon, 0.5f);
						marker.setObject(cabStation.getIdleCarNum());
						markerMap.put(cabStation.getId(), marker);
					}
				}
			}
		}
	}

	/**
	 * Starts a frame task at scale 1.0 that rises toward 1.6 and settles at 1.4, firing at once
	 * and then every animInterval ms; the task keeps the bitmap, which its destory() later
	 * recycles.
	 */
	private void startAnimation(Bitmap bitmap)
	{
		if (animationRun == null)
		{
			animationRun = new AnimationRun(handler, bitmap, 1.0f, 1.4f, 1.6f);
			timer.schedule(animationRun, 0, animInterval);
		}
	}

	/**
	 * Recycles the source bitmap, cancels the timer task and drops pending frame messages, so a
	 * late frame cannot repaint the marker after the task is gone.
	 */
	private void stopAnimation()
	{
		if (animationRun != null)
		{
			animationRun.destory();
			animationRun.cancel();
			animationRun = null;
			handler.removeMessages(MSG_ANIM_STEP);
		}
	}

	/**
	 * Renders a square text view, middle_view_height pixels on each side, with a circle background
	 * and the count in its centre.
	 */
	private Bitmap getClusterBitmap(int clusterItemCount)
	{
		int w = context.getResources().getDimensionPixelSize(R.dimen.middle_view_height);
		TextView textView = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(w, w);
		textView.setLayoutParams(layoutParams);
		textView.setText(String.valueOf(clusterItemCount));
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setBackgroundResource(R.drawable.circle_bg_white_solide_green_stroken);
		return fromView(textView);
	}

	/**
	 * Inflates the marker layout, sets the station image and the idle car count, and renders it to
	 * a bitmap.
	 */
	private Bitmap getStationBitmap(int idleCar)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.marker_bitmap, null, false);
		ImageView cabStationView = (ImageView) view.findViewById(R.id.marker_drawable);
		cabStationView.setImageResource(R.mipmap.location_cabs_station);
		TextView carNumView = (TextView) view.findViewById(R.id.text_free_car);
		carNumView.setText(String.valueOf(idleCar));
		return fromView(view);
	}

	/**
	 * Not cached, so each call renders and scales a fresh bitmap; both intermediate bitmaps are
	 * recycled once the descriptor is created.
	 */
	private BitmapDescriptor getScaleBitmap(StationGraphic graphic, float scale)
	{
		Bitmap tmp = getStationBitmap(graphic.getIdleCarNum());
		Bitmap bm = createScaleBitmap(tmp, scale);
		tmp.recycle();
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bm);
		bm.recycle();
		return bitmap;
	}

	/**
	 * Walks the view tree recursively and turns off horizontal scrolling on each TextView before
	 * fromView() measures it.
	 */
	@SuppressWarnings("deprecation")
	private void disableViewScrolling(View view)
	{
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				disableViewScrolling(((ViewGroup) view).getChildAt(i));
			}
		}
		else if (view instanceof TextView)
		{
			((TextView) view).setHorizontallyScrolling(false);
		}
	}

	/**
	 * 将View转换成Bitmap
	 */
	private Bitmap fromView(View view)
	{
		// The view is wrapped in a FrameLayout so it has a parent to measure and lay it out.
		FrameLayout layout = new FrameLayout(view.getContext());
		layout.addView(view);
		layout.setDrawingCacheEnabled(true);
		disableViewScrolling(layout);
		// An old cache is dropped before measuring and dropped again after the copy; the copied
		// bitmap belongs to the caller.
		layout.destroyDrawingCache();
		// UNSPECIFIED specs let the view take its preferred size, and it is then laid out at
		// exactly that size.
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		Bitmap bitmap = layout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
		layout.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * Scales both axes by the same factor, so 1.4 on a 60 by 80 bitmap gives 84 by 112.
	 */
	private Bitmap createScaleBitmap(Bitmap bitmap, float scale)
	{
		Matrix matrix = new Matrix();
		// 缩放原图
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}

	/**
	 * Anchor (0.5, 1) puts the icon's bottom centre on the position.
	 */
	private Marker makeMarker(LatLng latlng, BitmapDescriptor bitmap, float zIndex)
	{
		MarkerOptions options = new MarkerOptions();
		options.anchor(0.5f, 1);
		options.position(latlng);
		options.zIndex(zIndex);
		options.icon(bitmap);
		return aMap.addMarker(options);
	}

	/**
	 * Keyed by count alone, so all clusters with the same count share one descriptor.
	 */
	private BitmapDescriptor getBitmapDescriptor(Cluster cluster)
	{
		String key = String.valueOf(cluster.getClusterCount());
		BitmapDescriptor bitmap = clusterBitmapCache.get(key);
		if (bitmap == null)
		{
			Bitmap tmp = getClusterBitmap(cluster.getClusterCount());
			bitmap = BitmapDescriptorFactory.fromBitmap(tmp);
			tmp.recycle();
			clusterBitmapCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Keyed by idle car number, so stations with equal counts share one descriptor; the temporary
	 * bitmap is recycled after it is wrapped.
	 */
	private BitmapDescriptor getBitmapDescriptor(StationGraphic graphic)
	{
		String key = String.valueOf(graphic.getIdleCarNum());
		BitmapDescriptor bitmap = markerBitmapCache.get(key);
		if (bitmap == null)
		{
			Bitmap tmp = getStationBitmap(graphic.getIdleCarNum());
			bitmap = BitmapDescriptorFactory.fromBitmap(tmp);
			tmp.recycle();
			markerBitmapCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Runs on the background thread under the lock and only moves clusters into invalidCluster;
	 * their markers stay until draw(). Everything is dropped when the camera is past the threshold
	 * or the grid was built at another zoom, since cell sizes differ per zoom.
	 */
	private void queryOutMapCluster()
	{
		int zoom = (int) aMap.getCameraPosition().zoom;

		if (!clusterMemory.isEmpty())
		{
			if (zoom > this.zoom)
			{
				invalidCluster.addAll(clusterMemory.toArray());
				clusterMemory.clear();
			}
			else if (zoom != clusterMemory.zoom)
			{
				invalidCluster.addAll(clusterMemory.toArray());
				clusterMemory.clear();
			}
			else
			{
				// 分块大小
				int[] res = getLatLngRange(zoom, clusterSize);

				// 当前显示的经纬度范围
				LatLngBounds mapBounds = getVisionBounds();

				// 显示范围起始点分块所在行列位置
				int[] coords1 = getCoordinate(mapBounds.southwest, res);
				int[] coords2 = getCoordinate(mapBounds.northeast, res);

				// Cells between the two corner coordinates are kept outright; a cell outside that
				// range is still kept if its bounds touch the padded view.
				List<Cluster> clusters = clusterMemory.toArray();
				for (int x = 0; x < clusters.size(); x++)
				{
					Cluster cluster = clusters.get(x);
					// A cluster's centre point holds its grid row and column, not screen pixels.
					int row = cluster.getCenterPoint().x;
					int col = cluster.getCenterPoint().y;
					if (row < coords1[0] || row > coords2[0] || col < coords1[1] || col > coords2[1])
					{
						LatLngBounds bounds = getBounds(row, col, res);
						if (!mapBounds.intersects(bounds))
						{
							invalidCluster.add(cluster);
							clusterMemory.remove(zoom, row, col);
							continue;
						}
					}

					// Stations that left the list are pruned from kept clusters, and a cluster
					// left with none is discarded.
					removeOutMapClusterItem(cluster);
					if (cluster.getClusterCount() == 0)
					{
						invalidCluster.add(cluster);
						clusterMemory.remove(zoom, row, col);
					}
				}
			}
		}
	}

	/**
	 * Removes items whose id is no longer in the station list; each item is cast to
	 * StationGraphic.
	 */
	private void removeOutMapClusterItem(Cluster cluster)
	{
		Iterator<ClusterItem> iterator = cluster.getClusterItems().iterator();
		while (iterator.hasNext())
		{
			StationGraphic station = (StationGraphic) iterator.next();
			if (!contains(station.getId()))
			{
				iterator.remove();
			}
		}
	}

	/**
	 * At or below the threshold every single marker is queued for removal; above it, only markers
	 * whose id left the list.
	 */
	private void queryOutMapSingleMarker()
	{
		if (!markerMap.isEmpty())
		{
			int zoom = (int) aMap.getCameraPosition().zoom;
			if (zoom <= this.zoom)
			{
				invalidMarker.putAll(markerMap);
				markerMap.clear();
			}
			else
			{
				Set<Entry<String, Marker>> markerEntry = markerMap.entrySet();
				Iterator<Entry<String, Marker>> iterator = markerEntry.iterator();
				while (iterator.hasNext())
				{
					Entry<String, Marker> entry = iterator.next();
					if (!contains(entry.getKey()))
					{
						invalidMarker.put(entry.getKey(), entry.getValue());
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Compares ids over the first getClusterCount() items.
	 */
	private boolean contains(Cluster cluster, StationGraphic graphic)
	{
		StationGraphic station;
		List<ClusterItem> items = cluster.getClusterItems();
		for (int i = 0; i < cluster.getClusterCount(); i++)
		{
			station = (StationGraphic) items.get(i);
			if (station.getId().equals(graphic.getId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * i counts the stations passed; with no match it ends equal to the list size. With three
	 * stations, a match at index 2 leaves i at 2 and gives true, while no match gives 3 and false.
	 */
	private boolean contains(String stationId)
	{
		StationGraphic station;
		int i = 0;
		for (Iterator<StationGraphic> iterator = cabStations.iterator(); iterator.hasNext(); i++)
		{
			station = iterator.next();
			if (stationId.equals(station.getId()))
			{
				break;
			}
		}
		return i < cabStations.size();
	}

	/**
	 * Reverse lookup by marker equality over the id map; returns null for cluster markers and
	 * unknown ones.
	 */
	private String findMarker(Marker marker)
	{
		String id = null;
		if (!markerMap.isEmpty())
		{
			Set<Entry<String, Marker>> markerEntry = markerMap.entrySet();
			Iterator<Entry<String, Marker>> iterator = markerEntry.iterator();
			while (iterator.hasNext())
			{
				Entry<String, Marker> entry = iterator.next();
				if (marker.equals(entry.getValue()))
				{
					id = entry.getKey();
					break;
				}
			}
		}
		return id;
	}

	/**
	 * Blocks while a pass holds the lock until the thread releases it in wait(), so the wake-up is
	 * not lost in the middle of a pass.
	 */
	public void refreshMap()
	{
		synchronized (lock)
		{
			lock.notify();
		}
	}

	@Override
	public void run()
	{
		int zoom;
		// Background priority keeps the pass from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true)
		{
			synchronized (lock)
			{
				if (!active)
				{
					break;
				}
				// The zoom read here chooses whether to cluster; the helpers read the camera zoom
				// again themselves.
				zoom = (int) aMap.getCameraPosition().zoom;
				queryOutMapCluster();
				queryOutMapSingleMarker();
				if (!active)
				{
					break;
				}
				if (this.zoom >= zoom)
				{
					generateCluster();
				}
				if (!active)
				{
					break;
				}
				// Posted while the lock is still held, so the handler's draw() blocks until wait()
				// below releases it.
				handler.sendEmptyMessage(MSG_DRAW_CHANGE);
				try
				{
					// Waits for refreshMap() or destory(); an interrupt is printed and the loop
					// goes on to its next check of active.
					lock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Puts each station into its cell at the current zoom, adding it once to an existing cluster
	 * or creating a cluster centred on the station.
	 */
	private void generateCluster()
	{
		int zoom = (int) aMap.getCameraPosition().zoom;
		for (int i = 0; i < cabStations.size(); i++)
		{
			int[] res = getLatLngRange(zoom, clusterSize);
			int[] coords = getCoordinate(cabStations.get(i).getPosition(), res);
			Cluster cluster;
			if (clusterMemory.contains(zoom, coords[0], coords[1]))
			{
				cluster = clusterMemory.get(zoom, coords[0], coords[1]);
				if (!contains(cluster, cabStations.get(i)))
				{
					cluster.addClusterItem(cabStations.get(i));

					// The centre moves to the midpoint of the old centre and the new station, not
					// a true mean: a centre at latitude 30.0 and a station at 30.2 give 30.1, and
					// a third at 30.4 gives 30.25.
					double lat = (cluster.getCenterLatLng().latitude + cabStations.get(i).getPosition().latitude) / 2;
					double lon = (cluster.getCenterLatLng().longitude + cabStations.get(i).getPosition().longitude) / 2;
					cluster.setCenterLatLng(new LatLng(lat, lon));
				}
			}
			else
			{
				cluster = new Cluster(new Point(coords[0], coords[1]), cabStations.get(i).getPosition());
				cluster.addClusterItem(cabStations.get(i));
				clusterMemory.add(zoom, coords[0], coords[1], cluster);
			}
		}
	}

	/**
	 * Clears the flag before waking the thread, so the woken pass sees it and exits. The running
	 * animation, its queued messages and its timer stop too.
	 */
	public void destory()
	{
		stopAnimation();
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
		active = false;
		synchronized (lock)
		{
			lock.notify();
		}
		thread.interrupt();
	}

	/**
	 * Only individual station markers are recognised. Any other click while station markers exist
	 * clears the selection and returns false; with no station markers it returns false and changes
	 * nothing.
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		if (!markerMap.isEmpty())
		{
			String id = findMarker(marker);
			if (id == null)
			{
				select(null);
			}
			else
			{
				StationGraphic graphic = find(id);
				select(graphic);
				return true;
			}
		}
		return false;
	}

	/**
	 * The animation change is queued to the handler while the listener runs straight away, so the
	 * marker it receives may be null if the station has no marker yet.
	 */
	public void select(StationGraphic station)
	{
		Message msg = handler.obtainMessage(MSG_ANIM_START);
		msg.obj = station;
		handler.sendMessage(msg);
		if (listener != null)
		{
			listener.onClick(station == null ? null : markerMap.get(station.getId()), station);
		}
	}

	/**
	 * Timer task that grows the icon by 0.05 per tick from startScale up to maxScale, then shrinks
	 * it and asks the handler to stop once it is at or below endScale. With 1.0, 1.6 and 1.4 that
	 * is about twelve ticks up and four down, roughly 0.6 seconds at 40 ms.
	 */
	class AnimationRun extends TimerTask
	{
		private float step = 0.05f;
		private float startScale = 1.0f;
		private float endScale = 1.4f;
		private float maxScale = 1.6f;
		private float scale;
		private Handler handler;
		private Bitmap bitmap;
		private Bitmap scaleBitmap;

		public AnimationRun(Handler handler, Bitmap bitmap, float startScale, float endScale, float maxScale)
		{
			this.handler = handler;
			this.bitmap = bitmap;
			this.startScale = startScale;
			this.endScale = endScale;
			this.maxScale = maxScale;
			scale = this.startScale;
		}

		@Override
		public void run()
		{
			// The scale changes before the lock is taken; a task already destroyed returns here
			// without posting a frame.
			scale += step;
			synchronized (this)
			{
				if (bitmap == null)
				{
					return;
				}
				// The previous frame is recycled before the next is made; getAnimation() shares
				// this lock, so it never wraps a frame in the middle of the swap.
				if (scaleBitmap != null)
				{
					scaleBitmap.recycle();
				}
				scaleBitmap = createScaleBitmap(bitmap, scale);
			}
			Message msg = handler.obtainMessage(MSG_ANIM_STEP);
			msg.obj = this;
			handler.sendMessage(msg);

			// After the reversal the finish message can be posted on several ticks before the
			// handler cancels the task; stopAnimation() does nothing once the task is cleared.
			if (step > 0 && scale >= maxScale)
			{
				step = -step;
			}
			else if (step < 0 && scale <= endScale)
			{
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			}
		}

		/**
		 * Wraps the latest frame; used by the handler and by draw().
		 */
		private synchronized BitmapDescriptor getAnimation()
		{
			return BitmapDescriptorFactory.fromBitmap(scaleBitmap);
		}

		/**
		 * Recycles and drops the source bitmap under the task's lock, which makes later ticks
		 * return early.
		 */
		public synchronized void destory()
		{
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	/**
	 * Sparse grid for one zoom: rows holds row numbers in ascending order, and cacheList holds, at
	 * the same index, a SparseArray from column to object.
	 */
	class ArrayMemory<T>
	{
		/**
		 * Zoom of the last add(); clear() resets it to 0.
		 */
		int zoom = 0;
		List<Integer> rows = new ArrayList<Integer>();
		List<SparseArray<T>> cacheList = new ArrayList<SparseArray<T>>();

		/** 清空所有缓存 */
		public synchronized void clear()
		{
			zoom = 0;
			rows.clear();
			cacheList.clear();
		}

		/**
		 * Keeps rows sorted: a row below the first or above the last goes in at that end, a row in
		 * between goes in at its place, and an existing row gets the column put into its array.
		 * Rows [3, 7] plus row 5 become [3, 5, 7]. On the first add the row is inserted here, and
		 * the loop then finds it and puts the same column again.
		 */
		public synchronized void add(int zoom, int row, int column, T object)
		{
			this.zoom = zoom;
			SparseArray<T> array = new SparseArray<T>();
			array.put(column, object);
			if (rows.isEmpty())
			{
				rows.add(row);
				cacheList.add(array);
			}
			int last = rows.size() - 1;
			if (row < rows.get(0))
			{
				rows.add(0, row);
				cacheList.add(0, array);
			}
			else if (row > rows.get(last))
			{
				rows.add(row);
				cacheList.add(array);
			}
			else
			{
				for (int i = 0; i < rows.size(); i++)
				{
					if (row <= rows.get(i))
					{
						if (row == rows.get(i))
						{
							array = cacheList.get(i);
							array.put(column, object);
						}
						else if (row < rows.get(i))
						{
							rows.add(i, row);
							cacheList.add(i, array);
						}
						break;
					}
				}
			}
		}

		/** 判断是否有包含这个点的缓存 */
		public synchronized boolean contains(int zoom, int row, int column)
		{
			// Returns false for any other zoom; otherwise it binary-searches the sorted rows, then
			// looks up the column.
			boolean res = false;
			if (this.zoom != zoom)
			{
				return false;
			}
			if (!rows.isEmpty())
			{
				int end = rows.size() - 1;
				if (row >= rows.get(0) && row <= rows.get(end))
				{
					int index = Arrays.binarySearch(rows.toArray(new Integer[0]), row, new Comparator<Integer>()
					{
						@Override
						public int compare(Integer row1, Integer row2)
						{
							return row1 - row2;
						}
					});
					if (index >= 0)
					{
						SparseArray<T> array = cacheList.get(index);
						res = array.indexOfKey(column) >= 0;
					}
				}
			}
			return res;
		}

		/** 移除点 */
		public synchronized void remove(int zoom, int row, int colum)
		{
			// The binary search expects the row to be present, and the zoom argument is unused. A
			// row stays even after its last column goes, so isEmpty() keeps reporting false until
			// clear().
			int index = Arrays.binarySearch(rows.toArray(new Integer[0]), row, new Comparator<Integer>()
			{
				@Override
				public int compare(Integer row1, Integer row2)
				{
					return row1 - row2;
				}
			});
			SparseArray<T> array = cacheList.get(index);
			array.delete(colum);
		}

		/** 获取缓存对象 */
		public synchronized T get(int zoom, int row, int colum)
		{
			// Found by indexOf, so callers check contains() first; the zoom argument is unused.
			int index = rows.indexOf(row);
			SparseArray<T> array = cacheList.get(index);
			return array.get(colum);
		}

		public synchronized boolean isEmpty()
		{
			return cacheList.isEmpty();
		}

		/** 获取所有缓存内容 */
		public synchronized List<T> toArray()
		{
			// Flattens rows in ascending order, and within each row its columns in ascending key
			// order, into a new list.
			SparseArray<T> array;
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < cacheList.size(); i++)
			{
				array = cacheList.get(i);
				for (int j = 0; j < array.size(); j++)
				{
					T object = array.get(array.keyAt(j));
					list.add(object);
				}
			}
			return list;
		}
	}
}
