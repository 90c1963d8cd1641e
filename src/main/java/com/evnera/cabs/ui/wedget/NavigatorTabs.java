/*
 * Keeps one of five bottom navigation buttons selected and forwards tab changes to a single
 * listener. A tap on any button but funnys moves the selection and notifies the listener only when
 * a different button is tapped; funnys notifies without changing the selection. changState picks a
 * tab by index and notifies even if it was already current, and the constructor needs a
 * MainActivity, since it casts to one.
 */
package com.evnera.cabs.ui.wedget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evnera.cabs.R;
import com.evnera.cabs.ui.MainActivity;

public class NavigatorTabs implements View.OnClickListener{
	private Button mBtnStationsInMap;
	private Button mBtnRentalStatus;
	private ImageButton mBtnScan;
	private Button mBtnFunny;
	private Button mBtnMeCenter;
	private View.OnClickListener mClickListener;
	private View mCurrentButton = null;
	private MainActivity activity;
	
	public NavigatorTabs(Activity activity){
		this.activity = (MainActivity)activity;
		mBtnStationsInMap = (Button)activity.findViewById(R.id.stations_in_map_btn);
		this.mBtnStationsInMap.setOnClickListener(this);
		mBtnRentalStatus = (Button)activity.findViewById(R.id.rental_status_btn);
		this.mBtnRentalStatus.setOnClickListener(this);
		mBtnScan = (ImageButton)activity.findViewById(R.id.scan_btn);
		this.mBtnScan.setOnClickListener(this);
		mBtnFunny = (Button)activity.findViewById(R.id.funnys_btn);
		this.mBtnFunny.setOnClickListener(this);
		mBtnMeCenter = (Button)activity.findViewById(R.id.me_center_btn);
		this.mBtnMeCenter.setOnClickListener(this);
		mBtnStationsInMap.setSelected(true);
		// The map tab starts selected, in step with mCurrentButton.
		mCurrentButton = mBtnStationsInMap;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.funnys_btn){
			if(mClickListener != null)
				mClickListener.onClick(v);
		}else{
			// Re-tapping the current tab is ignored, so the listener is not told twice about the
			// same tab.
			if(mCurrentButton != v){
				if(mCurrentButton != null)
					mCurrentButton.setSelected(false);
				v.setSelected(true);
				mCurrentButton = v;
				if(mClickListener != null)
					mClickListener.onClick(v);
			}
		}
	}
	
	public void changState(int to){
		// While the activity reports it is in the background, selection and listener are left
		// untouched.
		if(!activity.inBackground)
		{
		if(mCurrentButton != null)
			mCurrentButton.setSelected(false);
		// Indexes 0 to 4 map to map, rental, scan, funnys and me centre; any other value deselects
		// the current button without choosing a new one, and the listener is then called with that
		// old, now unselected button.
		switch(to){
		case 0: this.mCurrentButton = mBtnStationsInMap;   
			mBtnStationsInMap.setSelected(true);
		    break;
		case 1:this.mCurrentButton = mBtnRentalStatus; 
			mBtnRentalStatus.setSelected(true);
			break;
		case 2: this.mCurrentButton = mBtnScan;
			mBtnScan.setSelected(true);
			break;
		case 3: this.mCurrentButton = mBtnFunny; 
			mBtnFunny.setSelected(true);
		    break;
		case 4: this.mCurrentButton = mBtnMeCenter;   
			mBtnMeCenter.setSelected(true);
			break;
		}
		if(this.mClickListener != null){
			mClickListener.onClick(this.mCurrentButton);
		}
		}
	}
}
