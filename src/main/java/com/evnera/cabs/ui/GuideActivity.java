/*
 * Shows a three-page image walkthrough in a ViewPager with a dot indicator and reveals the start
 * button only on the last page. Tapping the button opens MainActivity and closes this screen. Each
 * time the screen is created, it records the installed versionCode in a private preferences file.
 */
package com.evnera.cabs.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evnera.cabs.R;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ViewPager guidePager;
	private CirclePageIndicator pageIndicator;
	private Button startButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		guidePager = (ViewPager)findViewById(R.id.guid_pager);
		GuidePagerAdapter pagerAdapter =  new GuidePagerAdapter(getSupportFragmentManager());
        guidePager.setAdapter(pagerAdapter);
        
        pageIndicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
        pageIndicator.setViewPager(guidePager);
        // The page listener goes on the indicator because, once setViewPager runs, the indicator
        // holds the pager's listener and forwards page events to this one.
        pageIndicator.setOnPageChangeListener(this);
        
        startButton = (Button)findViewById(R.id.button);
        startButton.setOnClickListener(this);
        
        saveVersion();
	}
	
	/**
	 * Writes versionCode under version_before in the preferences file named after the package plus
	 * ".guide". If the package lookup fails, nothing is written. commit writes synchronously on
	 * the calling thread.
	 */
	private void saveVersion() {
		String pkgName = getPackageName();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			String pkgSpName = pkgName + ".guide";
			SharedPreferences guideSP =
					getSharedPreferences(pkgSpName, Context.MODE_PRIVATE);
			SharedPreferences.Editor guideEditor = guideSP.edit();
			guideEditor.putInt("version_before", pkgInfo.versionCode);
			guideEditor.commit();
		}
	}

	public class GuidePagerAdapter extends FragmentPagerAdapter {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions 0 to 2 map to guid_1 to guid_3. Any other position would return null, but
			// getCount of 3 keeps the pager within range.
			switch (position) {
			    case 0: fragment = GuideFragment.newInstance(R.mipmap.guid_1); break;
			    case 1: fragment = GuideFragment.newInstance(R.mipmap.guid_2); break;
			    case 2: fragment = GuideFragment.newInstance(R.mipmap.guid_3); break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
		
	}


	
	public static class GuideFragment extends Fragment {
		private ImageView imageView;
		
		/**
		 * The image id travels in the arguments bundle, which the fragment manager restores when
		 * it recreates the fragment, so the image survives recreation.
		 */
		public static GuideFragment newInstance(int imageId) {
			GuideFragment fragment = new GuideFragment();
			
			Bundle args = new Bundle();
			args.putInt("contentid", imageId);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			imageView = new ImageView(getActivity());
			return imageView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Applied once the view from onCreateView exists, using the id stored by newInstance.
			int imageId = getArguments().getInt("contentid");
			imageView.setImageResource(imageId);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);
		}
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * This callback fires only when the page changes, so the button's state on the first page
	 * comes from the layout.
	 */
	@Override
	public void onPageSelected(int position) {
		// 最后一页才显示进入按钮
		if (position == 2) {
			startButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		// Finishing here means Back from MainActivity does not return to the guide.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
}
