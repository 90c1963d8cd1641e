/*
 * Lists the signed-in user's coupons from the server's "coupon"/"getCouponsWithConditions" call,
 * page by page, with pull-to-refresh and automatic load-more. Started with a "rcorderid" extra it
 * works as a picker: tapping a coupon returns its id and discount with RESULT_OK, the not-use
 * button returns RESULT_OK with no data, and leaving any other way keeps the RESULT_CANCELED set
 * in onCreate. Without the extra, a tap just shows the coupon's description. The activity and
 * CouponAdapter hold the same coupons list object, so changes made to it appear once the adapter
 * is notified.
 */
package com.evnera.cabs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.model.Coupon;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	PtrClassicFrameLayout ptrFrame;
	LoadMoreListViewContainer loadMoreContainer;
	ListView couponList;
	List<Coupon> coupons = new ArrayList<Coupon>();
	CouponAdapter adapter = null;
	private TextView titleText;
	private Button notUseButton;
	private String orderId = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// Set first so that back or the back button reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		orderId = getIntent().getStringExtra("rcorderid");
		initViews();
		if (orderId == null || orderId.length() == 0) {
			titleText.setText("优惠券");
			notUseButton.setVisibility(View.GONE);
		} else {
			titleText.setText("选择优惠券");
			notUseButton.setVisibility(View.VISIBLE);
			notUseButton.setOnClickListener(this);
		}
		// Posted with a 100 ms delay, so the first load runs after onCreate has returned instead
		// of inside it.
		ptrFrame.postDelayed(new InitialRefreshTask(this), 100);
	}

	private void initViews() {
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_value_text);
		// Temporary title; onCreate replaces it right after initViews according to the order id.
		titleText.setText("优惠劵");

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		setupPullToRefresh();
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.ptr_loadmore);
		couponList = (ListView) findViewById(R.id.coupond_list);
		couponList.setOnItemClickListener(this);
		adapter = new CouponAdapter(this, coupons);
		couponList.setAdapter(adapter);
		setupLoadMore();
		notUseButton = (Button) findViewById(R.id.btn_not_use);
	}

	private void setupPullToRefresh() {
		ptrFrame.setPtrHandler(new PullRefreshHandler(this));
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	private void setupLoadMore() {
		loadMoreContainer.useDefaultHeader();
		loadMoreContainer.setAutoLoadMore(true);
		loadMoreContainer.setLoadMoreHandler(new CouponLoadMoreHandler(this));
	}

	/**
	 * offset and pageSize go to the server, and pageSize and isLoadMore are also handed to
	 * CouponsResponseHandler along with this activity.
	 */
	final void loadCoupons(int offset, int pageSize, boolean isLoadMore) {
		BaseNetwork request = new BaseNetwork(this,
				Constants.CABS_SERVER_URL,
				"coupon",
				"getCouponsWithConditions");
		User account = SystemRuntime.getInstance.getAccountManager().getUser();
		// Empty credentials are sent when no user is signed in.
		String userId = "", token = "";
		if (account != null) {
			userId = account.getUserId();
			token = account.getToken();
		}
		RequestParams params = new RequestParams();
		params.add("userid", userId);
		params.add("token", token);
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string, so the order
		// id is only sent in picker mode.
		if (!TextUtils.isEmpty(orderId)) {
			params.add("rcorderid", orderId);
		}
		params.add("offset", String.valueOf(offset));
		params.add("pagesize", String.valueOf(pageSize));
		request.atomicPost(params, new CouponsResponseHandler(this, isLoadMore, pageSize));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.btn_not_use:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes coupons directly; the list has no header views here that would shift
		// it.
		Coupon coupon = coupons.get(position);
		if (TextUtils.isEmpty(orderId)) {
			showMessage(coupon.getDescription());
		} else {
			Intent data = new Intent();
			data.putExtra("couponid", coupon.getCouponId());
			data.putExtra("couponDiscountmoney", coupon.getDiscountMoney());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	static class CouponAdapter extends BaseAdapter {
		Context context;
		private List<Coupon> items;
		private SimpleDateFormat dateFormat;
		/**
		 * Placeholder sizes that the constructor always replaces with values computed from the
		 * screen width.
		 */
		private int contentWidth = 750, itemHeight = 250, paddingLeft = 10, rightWidth = 270 - 18;
		DecimalFormat moneyFormat;
		private DisplayImageOptions imageOptions;

		CouponAdapter(Context context, List<Coupon> items) {
			this.context = context;
			this.items = items;
			WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wmManager.getDefaultDisplay().getMetrics(metrics);
			// Screen width minus two 8 dp margins and two 6 dp paddings; the other sizes derive
			// from this.
			contentWidth = metrics.widthPixels - Utils.dp2px(context, 8 * 2);
			contentWidth = contentWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6 * 2, context.getResources().getDisplayMetrics());
			// Worked example: contentWidth 996 gives iconHeight 996*81/298.5 = 270, itemHeight 270
			// plus 6 dp, paddingLeft 996*9/298.5 = 30 and rightWidth 270*83/81 = 276, each
			// truncated by the int cast.
			int iconHeight = (int) (contentWidth * 81.0 / 298.5);
			itemHeight = iconHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 * 2, context.getResources().getDisplayMetrics());
			paddingLeft = (int) (contentWidth * 9.0 / 298.5);
			rightWidth = (int) (iconHeight * 83.0 / 81.0);
			dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			moneyFormat = new DecimalFormat();
			// At most two decimals, e.g. 12.5 shows "12.5" and 10.0 shows "10"; the default
			// pattern follows the device locale, including grouping separators.
			moneyFormat.setMaximumFractionDigits(2);
			// 设置图片加载配置项  
			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Coupon item = items.get(position);
			// Coupon.getType is used as the view type, and ListView requires it to be 0 or 1 to
			// match getViewTypeCount; getView sends type 0 to the voucher layout and any other
			// value to the reduction layout.
			return item.getType();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == 0) {
				// A recycled view keeps its holder, padding, right width and height, so those are
				// set only when a row is first inflated.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cash_voucher_layout, parent, false);
					VoucherHolder holder = new VoucherHolder();
					holder.nameView = (TextView) convertView.findViewById(R.id.name_id);
					holder.infoView = (TextView) convertView.findViewById(R.id.info_id);
					holder.periodView = (TextView) convertView.findViewById(R.id.period_id);
					holder.discountView = (TextView) convertView.findViewById(R.id.discountmoney_id);
					LinearLayout leftLayout = (LinearLayout) convertView.findViewById(R.id.left);
					leftLayout.setPadding(paddingLeft, 0, 0, 0);
					LinearLayout rightLayout = (LinearLayout) convertView.findViewById(R.id.right);
					setRightWidth(rightLayout);
					// Inflating with the parent but attachToRoot false gives the row LayoutParams
					// generated by the ListView, which is why setItemHeight can cast them to
					// AbsListView.LayoutParams.
					setItemHeight(convertView);
					convertView.setTag(holder);
				}
				VoucherHolder holder = (VoucherHolder) convertView.getTag();
				Coupon cashVoucher = items.get(position);
				holder.infoView.setText(cashVoucher.getDescription());
				// Start and end times are epoch milliseconds wrapped in Date and formatted with
				// dateFormat.
				holder.periodView.setText(String.format("有效期:%s-%s", dateFormat.format(new Date(cashVoucher.getStartTime())), dateFormat.format(new Date(cashVoucher.getEndTime()))));
				holder.discountView.setText(moneyFormat.format(cashVoucher.getDiscountMoney()));
				if (cashVoucher.getShowIcon() == 1) {
					loadIcon(cashVoucher.getIconUrl(), holder.nameView);
				} else {
					// Clearing the tag and drawables keeps a recycled row from showing an earlier
					// coupon's icon.
					holder.nameView.setTag(null);
					holder.nameView.setCompoundDrawables(null, null, null, null);
				}
			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.redution_layout, parent, false);
					ReductionHolder holder = new ReductionHolder();
					holder.nameView = (TextView) convertView.findViewById(R.id.name_id);
					holder.infoView = (TextView) convertView.findViewById(R.id.info_id);
					holder.periodView = (TextView) convertView.findViewById(R.id.period_id);
					holder.sumView = (TextView) convertView.findViewById(R.id.summoney_id);
					holder.discountView = (TextView) convertView.findViewById(R.id.discountmoney_id);
					LinearLayout leftLayout = (LinearLayout) convertView.findViewById(R.id.left);
					leftLayout.setPadding(paddingLeft, 0, 0, 0);
					LinearLayout rightLayout = (LinearLayout) convertView.findViewById(R.id.right);
					setRightWidth(rightLayout);
					setItemHeight(convertView);
					convertView.setTag(holder);
				}
				ReductionHolder holder = (ReductionHolder) convertView.getTag();
				Coupon coupon = items.get(position);
				holder.infoView.setText(coupon.getDescription());
				holder.periodView.setText(String.format("有效期:%s-%s", dateFormat.format(new Date(coupon.getStartTime())), dateFormat.format(new Date(coupon.getEndTime()))));
				holder.sumView.setText(moneyFormat.format(coupon.getSumMoney()));
				holder.discountView.setText(moneyFormat.format(coupon.getDiscountMoney()));
				if (coupon.getShowIcon() == 1) {
					loadIcon(coupon.getIconUrl(), holder.nameView);
				} else {
					holder.nameView.setTag(null);
					holder.nameView.setCompoundDrawables(null, null, null, null);
				}
			}
			return convertView;
		}

		private void setRightWidth(View view) {
			// The cast relies on the right view's parent being a LinearLayout in both row layouts.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width = rightWidth;
			view.setLayoutParams(params);
		}

		private void setItemHeight(View view) {
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
			params.height = itemHeight;
			view.setLayoutParams(params);
		}

		private void loadIcon(String icon, TextView nameView) {
			// The tag records which URL this view last requested, before the asynchronous load is
			// started.
			nameView.setTag(icon);
			ImageLoader.getInstance().loadImage(icon, imageOptions, new IconLoadListener(this, nameView));
		}

		/**
		 * Caches child views of a voucher row so getView skips findViewById on recycled rows.
		 */
		public class VoucherHolder {
			TextView nameView;
			TextView infoView;
			TextView periodView;
			TextView discountView;
		}

		/**
		 * Same as VoucherHolder plus sumView, which shows the reduction coupon's sum money.
		 */
		public class ReductionHolder {
			TextView nameView;
			TextView infoView;
			TextView periodView;
			TextView sumView;
			TextView discountView;
		}
	}
}
