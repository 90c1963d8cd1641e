/*
 * Lists coupon promotions as banner images, loaded from the server 20 at a time with
 * pull-to-refresh and automatic load-more at the list's end. loadPromotions is the single entry
 * point. onCreate and refresh call it with offset 0 to replace the shared promotions list, while
 * load-more passes the current count to append. Its response handler parses each entry into a
 * CouponPromotion, creates PromotionAdapter on the first success and notifies it after that, and
 * reports paging state to the load-more container. Tapping a banner opens JSActivity with that
 * entry's cpurl, and an unfinished list request is cancelled in onDestroy.
 */
package com.evnera.cabs.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.model.CouponPromotion;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	PtrClassicFrameLayout refreshLayout;
	LoadMoreListViewContainer loadMoreContainer;
	ListView listView;
	/**
	 * Null until the first successful response; onLoadMore reads its count as the next offset.
	 */
	PromotionAdapter adapter;
	
	/**
	 * Overwritten by each loadPromotions call, so onDestroy can cancel only the latest list
	 * request.
	 */
	RequestHandle listRequest;
	private RequestHandle detailRequest;
	
	/**
	 * PromotionAdapter keeps a reference to this same list, so refreshes and appends change it in
	 * place and then only notify.
	 */
	List<CouponPromotion> promotions = new ArrayList<CouponPromotion>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);

		initViews();

		refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPromotions(0, 20, false);
            }
        }, 200);
	}
	
	private void initViews(){
		ImageButton back = (ImageButton) findViewById(R.id.back_btn);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_value_text);
		title.setText("精彩活动");
		
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		initRefresh();
		
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.listview_loadmore);
		initLoadMore();
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}
	
	private void initRefresh() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// The layout stays disabled until the request's onFinish re-enables it; the load
            	// itself starts 500 ms later.
            	refreshLayout.setEnabled(false);
            	frame.postDelayed(new Runnable() {
					public void run() {
						loadPromotions(0, 20, false);
					}
				}, 500);
            }

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// The pull-down check is made on listView rather than on the content view passed
				// in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
	}
	
	private void initLoadMore(){
		loadMoreContainer.setAutoLoadMore(true);
		loadMoreContainer.useDefaultHeader();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer container) {
				// Offset is the number of rows already shown: 0 before any adapter exists, 20
				// after one full page.
				loadPromotions(adapter == null ? 0 : adapter.getCount(), 20, true);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a request that is still running is cancelled.
		if(listRequest != null && !listRequest.isCancelled() && !listRequest.isFinished()){
			listRequest.cancel(true);
			listRequest = null;
		}
		if(detailRequest != null && !detailRequest.isCancelled() && !detailRequest.isFinished()){
			detailRequest.cancel(true);
			detailRequest = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	final void loadPromotions(int offset, final int pagesize, final boolean isloadMore){
		BaseNetwork request = new BaseNetwork(this, Constants.CABS_SERVER_URL, "cporder", "queryCouponPromotions");
		RequestParams params = new RequestParams();
		String userId = "";
		String userToken = "";
		User account = SystemRuntime.getInstance.getAccountManager().getUser();
		if (account != null) {
			userId = account.getUserId();
			userToken = account.getToken();
		}
		params.add("userid", userId);
		params.add("token", userToken);
		params.add("offset", String.valueOf(offset));
		params.add("pagesize", String.valueOf(pagesize));
		listRequest = request.atomicGet(params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				JSONObject bodyObject = response.optJSONObject("body");
				JSONArray couponArray = bodyObject.optJSONArray("couponpromotionlist");

				if (couponArray != null) {
					// Auto load-more is set only on the first load, to true when the page is full;
					// e.g. 20 of 20 enables it, 7 of 20 turns it off. Later refreshes leave the
					// setting as it was.
					if(!isloadMore && adapter == null){
						loadMoreContainer.setAutoLoadMore(couponArray.length() == pagesize);
					}
					// A refresh clears the old list only once its response arrives, so the
					// previous banners stay until then.
					if(!isloadMore){
						promotions.clear();
					}
					for(int i=0;i<couponArray.length();i++){
						JSONObject couponObject = couponArray.optJSONObject(i);
						CouponPromotion couponPromotion = new CouponPromotion();
						couponPromotion.cpUrl = couponObject.optString("cpurl");
						couponPromotion.picUrl = couponObject.optString("picurl");
						promotions.add(couponPromotion);
					}
					
					if(adapter == null){
						adapter = new PromotionAdapter(PromotionActivity.this, promotions);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					if(isloadMore){
						// The second argument is true only for a full page, telling the container
						// whether to expect more.
						loadMoreContainer.loadMoreFinish(true, couponArray.length() == pagesize);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Load-more failures skip the toast and are reported only through loadMoreFinish.
				if(!isloadMore){
					Toast.makeText(PromotionActivity.this, "请检查你的网络设置，然后重试", Toast.LENGTH_LONG).show();
				}
				loadMoreContainer.loadMoreFinish(false, false);
			}

			@Override
			public void onFinish() {
				// Closes the refresh header and undoes the setEnabled(false) from onRefreshBegin.
				refreshLayout.refreshComplete();
				refreshLayout.setEnabled(true);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, JSActivity.class);
		// position indexes promotions directly, with no header offset.
		intent.putExtra("cpurl", promotions.get(position).cpUrl);
		startActivity(intent);
	}
	
	/**
	 * Each row is one banner image whose width is the screen width minus 16 dp, with a height of a
	 * third of that width. E.g. if 16 dp is 48 px on a 1080-px-wide screen, itemWidth is 1032 and
	 * itemHeight 344.
	 */
	class PromotionAdapter extends BaseAdapter{
		
		/**
		 * Defaults only; the constructor replaces both from the display metrics.
		 */
		private int itemWidth = 750;
		private int itemHeight = 250;
		private List<CouponPromotion> promotions = null;
		private DisplayImageOptions imageOptions;
		
		public PromotionAdapter(Context context, List<CouponPromotion> promotions){
			this.promotions = promotions;
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			itemWidth = metrics.widthPixels - Utils.dp2px(context, 16);
			itemHeight = itemWidth/3;
			
			// A blank bitmap of the item size is the image shown while loading, on failure and for
			// an empty URL, so rows keep their height before the real image arrives.
			Bitmap bitmap = Bitmap.createBitmap(itemWidth, itemHeight, Config.ARGB_4444);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			
			imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(bd)
				.showImageOnFail(bd).showImageOnLoading(bd).cacheOnDisk(true).cacheInMemory(true).build();
		}
		
		@Override
		public int getCount() {
			return promotions.size();
		}

		@Override
		public Object getItem(int position) {
			return promotions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built once: a FrameLayout padded 8 dp left and right and 4 dp top and
			// bottom, holding one ImageView of the item size; recycled rows find it as child 0.
			if(convertView == null){
				FrameLayout frameLayout = new FrameLayout(parent.getContext());
				convertView = frameLayout;
				ImageView imageView = new ImageView(parent.getContext());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
				imageView.setLayoutParams(params);
				// FIT_XY stretches the image to the exact box whatever its own aspect ratio.
				imageView.setScaleType(ScaleType.FIT_XY);
				frameLayout.setPadding(Utils.dp2px(parent.getContext(), 8),
						Utils.dp2px(parent.getContext(), 4),
						Utils.dp2px(parent.getContext(), 8),
						Utils.dp2px(parent.getContext(), 4));
				frameLayout.addView(imageView);
			}
			
			FrameLayout frameLayout = (FrameLayout) convertView;
			ImageView imageView = (ImageView) frameLayout.getChildAt(0);
			CouponPromotion promotion = promotions.get(position);
			// Called for fresh and recycled rows alike, so each row is pointed at its own URL; the
			// options cache images in memory and on disk.
			ImageLoader.getInstance().displayImage(promotion.picUrl, imageView, imageOptions);
			
			return convertView;
		}
		
	}
	
}
