/*
 * Shows the supported extra services as swipeable pages in a ViewFlow, each with a check box, and
 * mirrors every checked service as a tip view in a container row. Checking a page's box inflates a
 * tip and appends it to both mLoadViews and mCheckedServices, so the two lists stay parallel by
 * index; unchecking finds the service and removes that index from both. Tapping a tip maps it back
 * through those lists to its service and snaps the flow to that service's page.
 */
package com.evnera.cabs.ui.wedget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.viewflow.ViewFlow;
import com.evnera.cabs.R;

import java.util.ArrayList;

public class CarServiceSelector {
	private Activity mActivity;
	private ViewFlow mCarServiceViewFlow;
	private LinearLayout mServiceContainer;
	/**
	 * Array order is the flow's page order: an entry's index is the screen the tip click snaps to,
	 * and the adapter shows a different picture for index 0 than for the rest.
	 */
	private Object[] mSurpportServices = {"保险","送车上门"};
	private ArrayList<View> mLoadViews = new ArrayList<View>();
	/**
	 * Services in check order, parallel to mLoadViews; entry i belongs to the tip at entry i, so
	 * both lists must always be added to and removed from together.
	 */
	private ArrayList<Object> mCheckedServices = new ArrayList<Object>();
	private ServiceAdapter mServiceAdapter = null;
	
	public CarServiceSelector(Activity activity){
		this.mActivity = activity;
		mServiceContainer = (LinearLayout)this.mActivity.findViewById(R.id.checked_service);
		mCarServiceViewFlow = (ViewFlow)this.mActivity.findViewById(R.id.car_service_flow);
		binderData();
	}
	
	private void binderData(){
		mServiceAdapter = new ServiceAdapter(mActivity,mSurpportServices);
		mCarServiceViewFlow.setAdapter(mServiceAdapter);
	}
	
	View newTipView(Context context,Object content){
		LayoutInflater inflater = LayoutInflater.from(context);
		// The container is passed only for layout params; attaching is left to loadTipView so the
		// view is added once.
		View view = inflater.inflate(R.layout.service_tip, mServiceContainer,false);
		TextView textView = (TextView)view.findViewById(R.id.service_text);
		// The cast holds because every entry of the service array is a String.
		textView.setText((String)content);
		view.setOnClickListener(createTipViewClick(view));
		return view;
	}
	
	private View.OnClickListener createTipViewClick(final View view){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: checking service 1, then service 0, gives mLoadViews [tip1, tip0] and
				// mCheckedServices [s1, s0]; tapping tip0 gives index 1, so s0 is looked up and
				// flowIndex becomes 0.
				int index = mLoadViews.indexOf(view);
				int flowIndex = -1;
				for(int i =0;i < mSurpportServices.length;++i){
					// Reference comparison works because the checked list holds the very objects
					// taken from this array through the adapter's content array.
					if(mSurpportServices[i] == mCheckedServices.get(index)){
						flowIndex = i;
						break;
					}
				}
				if(flowIndex != -1)
					mCarServiceViewFlow.snapToScreen(flowIndex);
			}
		};
	}
	
	private void loadTipView(View view){
		mServiceContainer.addView(view);
		mLoadViews.add(view);
	}
	
	private void removeTipView(View view){
		mServiceContainer.removeView(view);
		mLoadViews.remove(view);
	}
	/*
	 *   服务选择适配器类
	 *     生成具体的功能图示并在上方放置选择按钮
	 */
	class ServiceAdapter extends BaseAdapter{
		private Context mContext;
		private Object[] mContents;
		private LayoutInflater mLayoutInflater;
		
		class ViewHolder{
			FrameLayout container;
			CheckBox checkBox;
		}
		
		
		public ServiceAdapter(Context context,Object[] contents){
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mContents = contents;
		}
		
		@Override
		public int getCount() {
			return this.mContents.length;
		}

		@Override
		public Object getItem(int position) {
			return this.mContents[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = this.mLayoutInflater.inflate(R.layout.service_container_item, parent,false);
				// A ViewHolder is made once per inflated page and kept as its tag, so recycled
				// pages skip the findViewById calls.
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.container = (FrameLayout)convertView.findViewById(R.id.content_container);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checked);
				convertView.setTag(viewHolder);
			}
			ViewHolder vh = (ViewHolder)convertView.getTag();
			if(position == 0){
				ImageView image = new ImageView(this.mContext);
				image.setImageResource(R.mipmap.rental_car_service_1);
				image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
				// Clearing first keeps a recycled page from stacking a new image over the old one.
				vh.container.removeAllViews();
				vh.container.addView(image);
			}else{
				ImageView image = new ImageView(this.mContext);
				image.setImageResource(R.mipmap.rental_car_service_2);
				image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
				vh.container.removeAllViews();
				vh.container.addView(image);
			}
			
			// A fresh listener is set on every bind so the box reports the position it now shows,
			// not the one it was first inflated for.
			vh.checkBox.setOnCheckedChangeListener(createCheckedChanged(position));
			return convertView;
		}
		
		private CompoundButton.OnCheckedChangeListener createCheckedChanged(final int position){
			return new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						View view = newTipView(mContext,
								mContents[position]);
						loadTipView(view);
						mCheckedServices.add(mContents[position]);
					} else {
						// indexOf uses equals and finds the first recorded entry; -1 means the
						// service was never recorded, and nothing is removed.
						int index = mCheckedServices.indexOf(mContents[position]);
						if (index != -1) {
							// The tip goes first, read at the same index while both lists are
							// still aligned.
							removeTipView(mLoadViews.get(index));
							mCheckedServices.remove(index);
						}
					}
				}
			};
		}
	}
}
