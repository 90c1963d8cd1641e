/*
 * Pops up a full-width window listing cars in a vertical swipe flow with a close button, and opens
 * a detail screen for the car in focus. setCars refills the list the adapter shares, refreshes it
 * and returns to the first item; with no cars the adapter shows one placeholder page. Tapping a
 * car that is not the selected one only scrolls the flow toward it, while tapping the selected car
 * calls onItemClick, which packs its fields into extras and starts CarDetailActivity.
 */
package com.evnera.cabs.ui.wedget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.widget.viewflow.ViewFlow;
import com.evnera.cabs.R;
import com.evnera.cabs.data.CarBean;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.ui.CarDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CarsPopup extends PopupWindow implements AdapterView.OnItemClickListener{
	private Activity mActivity;
	private ImageView mBtnShutdown;
	private ViewFlow mCarViewFlow;
	private List<CarBean> mCarList = null;
	private CarAdapter mCarAdapter = null;
	private final static String TAG = CarsPopup.class.getSimpleName();
	
	public CarsPopup(Activity context){
		super(context);
		mActivity = context;
		
		// Inflated with a null parent because a PopupWindow has no hierarchy to attach to until
		// shown.
		View conView = LayoutInflater.from(context).inflate(R.layout.pop_cars, null,false);
		setContentView(conView);
		//shut down pop window
		mBtnShutdown = (ImageView)conView.findViewById(R.id.btn_shutdown);
		mBtnShutdown.setOnTouchListener(new  ButtonDrawableSelector());
		mBtnShutdown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//set car view flow items
		mCarViewFlow = (ViewFlow)conView.findViewById(R.id.cars_list);
		// The popup handles item clicks itself, both from the flow and, through the adapter, from
		// taps on the selected car.
		mCarViewFlow.setOnItemClickListener(this);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// PopupWindow relies on a background being set to act on outside touches, so an empty
		// drawable gives touch-outside dismissal with no visible frame.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.popwin_down_animal);
		this.update();
		binderData();
	}
	
	private void binderData(){
		// The adapter keeps this same list object, so setCars must change its contents rather than
		// assign a new list.
		mCarList = new ArrayList<CarBean>();
		mCarAdapter = new CarAdapter(mActivity,mCarList);
		mCarAdapter.setOnItemClickListener(this);
		mCarViewFlow.setAdapter(mCarAdapter);
		this.update();
	}
	
	public void setCars(List<CarBean> cars){
		// Clear then addAll keeps the list the adapter holds; an empty argument leaves the
		// placeholder page showing.
		mCarList.clear();
		mCarList.addAll(cars);
		mCarAdapter.notifyDataSetChanged();
		mCarViewFlow.setSelection(0);
		this.update();
	}
	
	class CarAdapter extends BaseAdapter{
		private Context mContext;
		private List<CarBean> mCars;
		private LayoutInflater mLayoutInflater;
		DisplayImageOptions options;
		/**
		 * Only one car view and one placeholder view are cached; any convertView that is not the
		 * cached one is dropped and a new view is inflated.
		 */
		private View carView;
		private View noneCarView;
		
		public CarAdapter(Context context,List<CarBean> carBeans){
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mCars = carBeans;
			options = new DisplayImageOptions.Builder()
				 .showImageOnLoading(R.mipmap.iev5)
				 .showImageForEmptyUri(R.mipmap.iev5)
			     .showImageOnFail(R.mipmap.iev5)
			     .cacheInMemory(true)
			     .cacheOnDisk(true)
			     .considerExifParams(true)
			     .build();
		}
		
		@Override
		public int getCount() {
			// An empty list still reports one item so the flow has a page for the placeholder.
			return this.mCars.isEmpty() ? 1 : this.mCars.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mCars.isEmpty() ? "" : this.mCars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
				if(this.mCars.isEmpty()){
					// The placeholder frame is rebuilt unless the flow hands back this same cached
					// view.
					if(noneCarView == null || convertView != noneCarView){
						FrameLayout frameLayout = new FrameLayout(this.mContext);
						frameLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.car_item_bg));
						View sampleItem = mLayoutInflater.inflate(R.layout.pop_car_item, parent,false);
						// measure(0, 0) measures with an unspecified size, giving a car item's
						// natural height so the placeholder page is as tall as a real car page.
						sampleItem.measure(0, 0);
						int h = sampleItem.getMeasuredHeight();
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,h);
						View conView = mLayoutInflater.inflate(R.layout.none_content_item, parent,false);
						conView.setBackgroundColor(Color.TRANSPARENT);
						frameLayout.addView(conView, lp);
						noneCarView = frameLayout;
					}
					// The text is set on every call, whether the frame is new or reused.
					TextView noneCarText = (TextView)noneCarView.findViewById(R.id.descripe_text);
					final String stringFormat = mContext.getString(R.string.list_none_content);
					noneCarText.setText(TextUtils.htmlEncode(
							String.format(stringFormat, "车辆")));
					itemView = noneCarView;
				}else{
					
					if(carView == null || convertView != carView){
						carView = mLayoutInflater.inflate(R.layout.pop_car_item, parent,false);
					}
					itemView = carView;
					ImageView carImage = (ImageView)itemView.findViewById(R.id.car_image);
					TextView carLicencePlateText = (TextView)itemView.findViewById(R.id.car_lisence_text);
					TextView carMilesRangeText = (TextView)itemView.findViewById(R.id.car_miles_rest_text);
					TextView carBrandsText = (TextView)itemView.findViewById(R.id.car_brands_text);
					TextView rentalPriceText = (TextView)itemView.findViewById(R.id.rental_price_text);
					
					CarBean car = this.mCars.get(position);
					// A null or empty photo URL gets the bundled default image directly instead of
					// going through the image loader.
					if(car.getCarPhoto() == null || car.getCarPhoto().length() == 0){
						carImage.setImageResource(R.mipmap.iev5);
					}else{
						ImageLoader.getInstance().displayImage(car.getCarPhoto(), carImage, options);
					}
					carLicencePlateText.setText(car.getLicencePlateNum());
					// Distance and price show two decimals and a unit suffix, so 12.5 becomes
					// 12.50; brand and model are joined with no separator.
					carMilesRangeText.setText(String.format("%.2f公里", car.getMilesRange()));
					carBrandsText.setText(String.format("%s%s", car.getCarBrand(),car.getCarModel()));
					rentalPriceText.setText(String.format("%.2f元/小时", car.getPricePerHour()));
					
					// The cast holds while the adapter sits in a ViewFlow as set up in binderData;
					// the listener is set on every bind because the one cached view is shared by
					// all positions.
					itemView.setOnClickListener(createClickListener((AdapterView<?>)parent,itemView, position,getItemId(position)));
				}
			
			return itemView;
		}
		
		private View.OnClickListener createClickListener(final AdapterView<?> parentView,final View view,final int position, final long id){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewFlow viewFlow = (ViewFlow)parentView;
					// Example: with car 2 selected, tapping car 1 snaps up, tapping car 3 snaps
					// down, and only tapping car 2 reaches mItemClick.
					if(position < viewFlow.getSelectedItemPosition()){
						viewFlow.snapUpper();
					}else if(position > viewFlow.getSelectedItemPosition()){
						viewFlow.snapDown();
					}else{
						if(mItemClick != null)
							mItemClick.onItemClick(parentView, view, position, id);
					}
				}
			};
		}
		
		/**
		 * binderData sets this to the popup, so a tap on the selected car ends in
		 * CarsPopup.onItemClick.
		 */
		private AdapterView.OnItemClickListener mItemClick;
		
		public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
			mItemClick = listener;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, " The click position occur is at index " + position);
		// position indexes mCarList directly; the adapter attaches its click listener to car pages
		// only, not to the placeholder.
		CarBean car = mCarList.get(position);
		Intent intent =new Intent(mActivity, CarDetailActivity.class);    
		// The detail screen receives the car as separate extras under these keys, not as the
		// CarBean itself.
		Bundle bundle = new Bundle();
		bundle.putString("carId", car.getId());
		bundle.putString("plateNum",car.getLicencePlateNum());
		bundle.putDouble("milesRest", car.getMilesRange());
		bundle.putString("stationName", car.getStationName());
		bundle.putString("carBrand", car.getCarBrand());
		bundle.putString("carModel", car.getCarModel());
		bundle.putDouble("price",car.getPricePerHour());
		bundle.putDouble("maximumDaily", car.getMaxFeeOneDay());
		intent.putExtras(bundle);       
		mActivity.startActivity(intent);
	}
}
