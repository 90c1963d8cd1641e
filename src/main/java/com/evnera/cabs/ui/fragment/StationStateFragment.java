/*
 * Hosts three child fragments (map, search and station list) in one container and shows one at a
 * time by hiding the current child and showing another. The fragments list is indexed by the
 * STATE_ constants, which also serve as the toolbar states passed to SearchViewTool.changState and
 * as the keys for saving the children. SearchViewTool callbacks drive the switches. Entering
 * search goes through the back stack, so cancelling pops it, while map and list switches commit
 * directly. mCurrFragment and mOldFragment track the shown child and the one before it.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnera.cabs.R;
import com.evnera.cabs.data.StationGraphic;
import com.evnera.cabs.ui.wedget.SearchViewTool;

import java.util.ArrayList;
import java.util.List;

public class StationStateFragment extends Fragment implements SearchViewTool.OnSearchBehaviorListener
{
	public static final int STATE_MAP_FRAGMENT = 0;
	public static final int STATE_SEARCH_FRAGMENT = 1;
	public static final int STATE_LIST_FRAGMENT = 2;
	/**
	 * Filled in STATE_ order, so fragments.get(STATE_x) is that child; identifyFragments and the
	 * save keys rely on this.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	// 下列三个用于指向Fragment
	private AMapFragment mAMapFragment;
	private StationSearchFragment mStationSearchFragment;
	private StationListFragment mStationListFragment;
	
	private SearchViewTool mSearchViewTool = null;
	private Fragment mCurrFragment;
	private Fragment mOldFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View convertView = inflater.inflate(R.layout.fragment_station_state, container, false);	
		mSearchViewTool = new SearchViewTool(getActivity(), convertView);
		mSearchViewTool.setOnSearchBehaviorListener(this);
		mSearchViewTool.createListFragment(this);
		return convertView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A restored instance takes back the children the fragment manager restored, saved under
		// their indexes by onSaveInstanceState, instead of adding new ones on top of them.
		if (savedInstanceState == null)
		{
			// On first creation this fragment adds all three children itself.
			createFragments();
		}
		else
		{
			// Keys 0 to 2 match those written by onSaveInstanceState; after the loop the restored
			// search fragment gets the toolbar again, since that reference is a plain field and is
			// not saved.
			for (int i = STATE_MAP_FRAGMENT; i <= STATE_LIST_FRAGMENT; i++)
			{
				Fragment fragment = getFragmentManager().getFragment(savedInstanceState, String.valueOf(i));
				fragments.add(fragment);
				// The child that is not hidden was the one showing; its index sets the toolbar
				// state.
				if (!fragment.isHidden())
				{
					mCurrFragment = fragment;
					mSearchViewTool.changState(i);
				}
			}
			((StationSearchFragment) fragments.get(STATE_SEARCH_FRAGMENT)).setSearchToolBar(mSearchViewTool);
		}
		
		// Runs on both paths once fragments is filled; until then the typed fields are null, which
		// onHiddenChanged checks.
		identifyFragments();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		for (int i = 0; i < fragments.size(); i++)
		{
			// Saves each child as a reference under its index, read back by getFragment in
			// onActivityCreated.
			getFragmentManager().putFragment(outState, String.valueOf(i), fragments.get(i));
		}
	}

	private void createFragments()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// 加入Map
		Fragment aMapFragment = new AMapFragment();
		fragments.add(aMapFragment);
		// All three go into one transaction: the map stays shown, while search and list are hidden
		// before the single commit. Each child's request code is its STATE_ index.
		ft.add(R.id.sub_fragment_container, aMapFragment);
		aMapFragment.setTargetFragment(this, STATE_MAP_FRAGMENT);
		mCurrFragment = aMapFragment;

		// The search fragment gets the toolbar before it is added, so its touch listener can hide
		// the keyboard from the start.
		Fragment searchFragment = new StationSearchFragment();
		((StationSearchFragment) searchFragment).setSearchToolBar(mSearchViewTool);
		fragments.add(searchFragment);
		ft.add(R.id.sub_fragment_container, searchFragment);
		searchFragment.setTargetFragment(this, STATE_SEARCH_FRAGMENT);
		ft.hide(searchFragment);

		Fragment listFragment = new StationListFragment();
		fragments.add(listFragment);
		ft.add(R.id.sub_fragment_container, listFragment);
		listFragment.setTargetFragment(this, STATE_LIST_FRAGMENT);
		ft.hide(listFragment);
		
		ft.commit();
		
	}
	
	private void identifyFragments()
	{
		mAMapFragment = (AMapFragment) fragments.get(STATE_MAP_FRAGMENT);
		mStationSearchFragment = (StationSearchFragment) fragments.get(STATE_SEARCH_FRAGMENT);
		mStationListFragment = (StationListFragment) fragments.get(STATE_LIST_FRAGMENT);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(mAMapFragment!=null){
			if(hidden){
				// Passes this fragment's visibility on to the map: hidden gives false, shown gives
				// true.
				mAMapFragment.changeState(false);
			}else{
				mAMapFragment.changeState(true);
			}
		}
		if(mSearchViewTool!=null){
			mSearchViewTool.hideSoftInput();
		}
	}
	
	
	//---------------------SearchViewTool listener-----------------
	@Override
	public void onStartSearchReady()
	{
		// Stops a second back-stack entry from being pushed when search is already showing.
		if(mCurrFragment != mStationSearchFragment)
		{
			changeFragmentAddStack(mStationSearchFragment);
			mSearchViewTool.changState(STATE_SEARCH_FRAGMENT);
		}
	}
	
	@Override
	public void onCancle()
	{
		// popBackStack is queued rather than run at once, so the current and old fields are
		// swapped to match the state it restores. Example: map, then search, then cancel leaves
		// mCurrFragment as the map and sets the map state.
		changeFragmentPopStatck();
		if(mCurrFragment == mAMapFragment){
			mSearchViewTool.changState(STATE_MAP_FRAGMENT);
		}else if(mCurrFragment == mStationListFragment){
			mSearchViewTool.changState(STATE_LIST_FRAGMENT);
		}
	}
	@Override
	public void onList()
	{
		changeFragment(mStationListFragment);
		mSearchViewTool.changState(STATE_LIST_FRAGMENT);
		mStationListFragment.updateNet();
	}
	
	@Override
	public void onMap()
	{
		changeFragment(mAMapFragment);
		mSearchViewTool.changState(STATE_MAP_FRAGMENT);
	}
	//--------------------------------------------------------------
	
	private void changeFragmentAddStack(Fragment fragment){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (mCurrFragment != null)
		{
			ft.hide(mCurrFragment);
		}
		mOldFragment = mCurrFragment;
		ft.show(fragment);
		mCurrFragment = fragment;
		// commitAllowingStateLoss lets the switch go through even after state was saved, and the
		// change is then missing from that saved state.
		ft.addToBackStack("stationState");
		ft.commitAllowingStateLoss();
	}
	
	private void changeFragmentPopStatck(){
		getFragmentManager().popBackStack();
		Fragment temp = mOldFragment;
		mOldFragment = mCurrFragment;
		mCurrFragment = temp;
	}
	
	private void changeFragment(Fragment fragment){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (mCurrFragment != null)
		{
			ft.hide(mCurrFragment);
		}
		mOldFragment = mCurrFragment;
		ft.show(fragment);
		mCurrFragment = fragment;
		// No back-stack entry, so Back does not undo a map or list switch.
		ft.commit();
	}
	
	/**
	 * 在地图上展示站点并跳转到地图界面
	 */
	public void selectStation(StationGraphic station){
		// The list overlay is hidden first, then the map is shown, then the map fragment is moved
		// to the station.
		mSearchViewTool.hideListFragment();
		onMap();
		mAMapFragment.selectStation(station);//将地图移至需展示的站点
	}
	
	
}
