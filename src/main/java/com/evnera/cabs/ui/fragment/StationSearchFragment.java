/*
 * Shows a two-section list: saved favorite stations, then past search words. Each section sits
 * under a title row and shows a placeholder row when it is empty. queryQueryWords reads both sets
 * from the history manager on the shared executor, packs the names into a Bundle and posts it to
 * updateHandler. The handler copies them into the two lists the adapter holds and refreshes the
 * view. A reload runs once the view is ready, on each load-more pull and on each change the
 * history manager reports through onDataBaseChanged; tapping a history row's delete button removes
 * that word on the executor.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.widget.XListView.XListView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.listener.OnDataBaseChangedListener;
import com.evnera.cabs.query.FavoriteStation;
import com.evnera.cabs.query.QueryRecord;
import com.evnera.cabs.ui.wedget.SearchViewTool;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StationSearchFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener,OnDataBaseChangedListener
{
	/**
	 * Bundle keys under which the worker hands the two name lists to updateHandler; the put and
	 * get sides must use the same key.
	 */
	private static final String KEY_FAVORITOR_STATION = "favoritor_station";
	private static final String KEY_QUERY_HISTORY = "query_history";
	
	private XListView mXListView;
	private SearchListAdapter mSearchAdapter;
	/**
	 * These two list objects are shared with the adapter, which keeps the references, so they are
	 * refilled in place and never reassigned. Only updateHandler writes to them.
	 */
	private List<String> mFavoriteStations = new ArrayList<>();
	private List<String> mQueryWords = new ArrayList<>();
	/**
	 * Set by the parent through setSearchToolBar and may still be null, so each use is guarded.
	 */
	private SearchViewTool mSearchViewTool = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View convertView = inflater.inflate(R.layout.fragment_station_search, container, false);
		mXListView = (XListView) convertView.findViewById(R.id.search_list);
		// Pull-to-refresh is off and load-more is on, so pulling the footer, which calls
		// onLoadMore, is the only gesture that reloads.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		mXListView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mSearchViewTool != null)
				{
					mSearchViewTool.hideSoftInput();
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// delivers item clicks after the keyboard is hidden.
				return false;
			}
		});
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		
		// Registers for history changes before the first load; onDestroy removes this same
		// registration, so the listener lasts as long as the fragment.
		SystemRuntime.getInstance.getQHistoryManager().addOnDatasetChangedListener(this);
		// Built here, after onCreateView has set mXListView, and given the fragment's own list
		// instances rather than copies.
		mSearchAdapter = new SearchListAdapter(getActivity(), mFavoriteStations, mQueryWords);
		mXListView.setAdapter(mSearchAdapter);
		queryQueryWords();
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onLoadMore()
	{
		// Load-more repeats the full reload; queryQueryWords passes the same fixed arguments every
		// time.
		queryQueryWords();
	}
	
	@Override
	public void onRefresh()
	{
		// pull refresh is disabled
	}
	
	@Override
	public void onDataBaseChanged(AbstractDao dao)
	{
		// The reload is handed to the executor, so the thread this callback arrives on does not
		// run the queries.
		queryQueryWords();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions follow the layouts built in getView: row 0 is always the favorites title, and
		// when there are favorites, rows 1 to size are favorites and size+1 is the history title.
		if (mFavoriteStations.size() == 0 && mQueryWords.size() == 0)
		{
			
		}
		else if (mFavoriteStations.size() == 0 && mQueryWords.size() != 0)
		{
			
		}
		else if (mFavoriteStations.size() != 0 && mQueryWords.size() == 0)
		{
			if (position == 0)
			{
				
			}
			else if (position < mFavoriteStations.size() + 1)
			{
				
			}
		}
		else
		{
			if (position == 0)
			{
				
			}
			else if (position < mFavoriteStations.size() + 1)
			{
				
			}
			else if (position == mFavoriteStations.size() + 1)
			{
				
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		SystemRuntime.getInstance.getQHistoryManager().removeOnDatasetChangedListener(this);
		super.onDestroy();
	}
	
	public void setSearchToolBar(SearchViewTool toolBar)
	{
		mSearchViewTool = toolBar;
	}
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the fragment; handleMessage touches views and the shared lists, so that must be
	 * the UI thread.
	 */
	private Handler updateHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			
			// Ends the footer's loading state first, even if the data did not change.
			mXListView.stopLoadMore();
			Bundle bundle = msg.getData();
			ArrayList<String> newfavoritestations = bundle.getStringArrayList(KEY_FAVORITOR_STATION);
			// Clear-and-copy keeps the list object the adapter references; with no stations the
			// list ends empty and the adapter shows its placeholder row.
			mFavoriteStations.clear();
			int i = 0;
			for (; i < newfavoritestations.size(); i++)
			{
				mFavoriteStations.add(newfavoritestations.get(i));
			}
			ArrayList<String> newQueryWords = bundle.getStringArrayList(KEY_QUERY_HISTORY);
			mQueryWords.clear();
			for (i = 0; i < newQueryWords.size(); i++)
			{
				mQueryWords.add(newQueryWords.get(i));
			}
			// Makes the list ask getCount and getView again; both lists are already refilled, so
			// the new layout is consistent.
			mSearchAdapter.notifyDataSetChanged();
		}
	};
	
	private void queryQueryWords()
	{
		// The worker builds fresh ArrayLists and never touches the shared ones; results reach them
		// only through the message.
		SystemRuntime.getInstance.getExecutors().execute(new Runnable()
		{
			
			@Override
			public void run()
			{
				Bundle bundle = new Bundle();
				ArrayList<String> newfavoritestations = new ArrayList<>();
				ArrayList<String> newQueryWords = new ArrayList<>();
				
				// Only station names are kept, in the order the manager returns them, which is the
				// order the adapter shows.
				List<FavoriteStation> favoriteStations = 
						SystemRuntime.getInstance.getQHistoryManager().queryFavoriteStation(0, 4);
				for(int i=0;i<favoriteStations.size();i++){
					newfavoritestations.add(favoriteStations.get(i).getStationName());
				}
				bundle.putStringArrayList(KEY_FAVORITOR_STATION, newfavoritestations);
				
				List<QueryRecord> recs = SystemRuntime.getInstance.getQHistoryManager().query(0, 20);
				for(int i = 0;i < recs.size();i++){
					newQueryWords.add(recs.get(i).getKeyWords());
				}
				bundle.putStringArrayList(KEY_QUERY_HISTORY, newQueryWords);
				

				// obtainMessage ties the message to updateHandler, so sendMessage queues
				// handleMessage on that handler's thread.
				Message msg = updateHandler.obtainMessage();
				msg.setData(bundle);
				updateHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Rows: a favorites title, then each favorite or one placeholder, then a history title, then
	 * each word or one placeholder.
	 */
	class SearchListAdapter extends BaseAdapter
	{
		
		private List<String> mFavoriteStations;
		private List<String> mQueryWords;
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		
		/**
		 * Title rows are inflated once and returned for every later bind.
		 */
		private View mFavoriteTitleView;
		private View mSearchHistoryTitleView;
		
		/**
		 * One cached view per row kind; getView reuses it only when the list hands back that exact
		 * view as convertView, otherwise it inflates a new one and caches it.
		 */
		private View mFavoriteView;//used for a favorite station item
		private View mSearchHistoryView;//used for a search history item
		
		private View mNoneContentView;
		
		public SearchListAdapter(Context context, List<String> favoriteStations,
				List<String> queryWords)
		{
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mFavoriteStations = favoriteStations;
			this.mQueryWords = queryWords;
		}
		
		@Override
		public int getCount()
		{
			// Each section adds its title plus one row per entry, or one placeholder when empty,
			// so an empty section counts 2. Example: 2 favorites and 0 words give 3 + 2 = 5 rows;
			// both empty give 4.
			int count = 0;
			if (mFavoriteStations.size() == 0)
			{
				count += 2;
			}
			else
			{
				count += (mFavoriteStations.size() + 1);
			}
			if (mQueryWords.size() == 0)
			{
				count += 2;
			}
			else
			{
				count += (mQueryWords.size() + 1);
			}
			
			return count;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Title and placeholder rows return an empty string; only entry rows map to list
			// elements.
			if (mFavoriteStations.size() == 0 && mQueryWords.size() == 0)
			{
				return "";
			}
			else if (mFavoriteStations.size() == 0 && mQueryWords.size() != 0)
			{
				// With no favorites, rows 0 to 2 are the favorites title, its placeholder and the
				// history title, so row 3 is word 0.
				if (position < 3)
				{
					return "";
				}
				else
				{
					return mQueryWords.get(position - 3);
				}
			}
			else if (mFavoriteStations.size() != 0 && mQueryWords.size() == 0)
			{
				if (position == 0)
				{
					return "";
				}
				else if (position < mFavoriteStations.size() + 1)
				{
					return mFavoriteStations.get(position - 1);
				}
				else if (position == mFavoriteStations.size() + 1)
				{
					return "";
				}
				else
				{
					return "";
				}
			}
			else
			{
				if (position == 0)
				{
					return "";
				}
				else if (position < mFavoriteStations.size() + 1)
				{
					return mFavoriteStations.get(position - 1);
				}
				else if (position == mFavoriteStations.size() + 1)
				{
					return "";
				}
				else
				{
					// Subtracts the favorites title, the favorites and the history title. Example:
					// with 2 favorites, row 4 gives 4 - 2 - 2 = word 0.
					return mQueryWords.get(position - 2 - mFavoriteStations.size());
				}
			}
		}
		
		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so an id names a row slot, not a station or word.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = null;
			// Four layouts, chosen by which sections are empty; row numbering matches getItem and
			// getCount in each.
			if (mFavoriteStations.size() == 0 && mQueryWords.size() == 0)
			{
				switch (position)
				{
					case 0:
					{//favorite view
						if (mFavoriteTitleView == null)
						{
							mFavoriteTitleView = mLayoutInflater.inflate(
									R.layout.list_favoritor_station_title_item, parent, false);
						}
						// Clears the more button's listener on every bind, so the button takes no
						// action.
						Button btn = (Button) mFavoriteTitleView.findViewById(R.id.btn_favorite_station_more);
						btn.setOnClickListener(null);
						v = mFavoriteTitleView;
						break;
					}
					case 1:
					{//your don't have any favorite
						
						// Reinflated unless the list passed back the cached instance; both
						// sections' placeholders share this one field.
						if (mNoneContentView == null || convertView != mNoneContentView)
						{
							mNoneContentView = mLayoutInflater.inflate(
									R.layout.none_content_item, parent, false);
						}
						
						TextView describeText = (TextView) mNoneContentView
								.findViewById(R.id.descripe_text);
						// Fills the list_none_content format string with a fixed section label,
						// then HTML-escapes the result before showing it.
						String describe = String.format(mContext.getResources().getString(
								R.string.list_none_content), "收藏的站点");
						describe = TextUtils.htmlEncode(describe);
						describeText.setText(describe);
						
						v = mNoneContentView;
						
						break;
					}
					case 2:
					{//history
						if (mSearchHistoryTitleView == null)
						{
							mSearchHistoryTitleView = mLayoutInflater.inflate(
									R.layout.list_query_history_title_item, parent, false);
						}
						v = mSearchHistoryTitleView;
						break;
					}
					case 3:
					{//you don't have any search history
						if (mNoneContentView == null || convertView != mNoneContentView)
						{
							mNoneContentView = mLayoutInflater.inflate(
									R.layout.none_content_item, parent, false);
						}
						
						TextView describeText = (TextView) mNoneContentView
								.findViewById(R.id.descripe_text);
						String describe = String.format(mContext.getResources().getString(
								R.string.list_none_content), "搜索历史");
						describe = TextUtils.htmlEncode(describe);
						describeText.setText(describe);
						v = mNoneContentView;
						break;
					}
				}
			}
			else if (mFavoriteStations.size() == 0 && mQueryWords.size() != 0)
			{
				if (position == 0)
				{
					if (mFavoriteTitleView == null)
					{
						mFavoriteTitleView = mLayoutInflater.inflate(
								R.layout.list_favoritor_station_title_item, parent, false);
					}
					Button btn = (Button) mFavoriteTitleView.findViewById(R.id.btn_favorite_station_more);
					btn.setOnClickListener(null);
					v = mFavoriteTitleView;
				}
				else if (position == 1)
				{
					if (mNoneContentView == null || convertView != mNoneContentView)
					{
						mNoneContentView = mLayoutInflater.inflate(
								R.layout.none_content_item, parent, false);
					}
					
					TextView describeText = (TextView) mNoneContentView
							.findViewById(R.id.descripe_text);
					String describe = String.format(mContext.getResources().getString(
							R.string.list_none_content), "收藏的站点");
					describe = TextUtils.htmlEncode(describe);
					describeText.setText(describe);
					v = mNoneContentView;
				}
				else if (position == 2)
				{
					if (mSearchHistoryTitleView == null)
					{
						mSearchHistoryTitleView = mLayoutInflater.inflate(
								R.layout.list_query_history_title_item, parent, false);
					}
					v = mSearchHistoryTitleView;
				}
				else
				{
					if (mSearchHistoryView == null || convertView != mSearchHistoryView)
					{
						mSearchHistoryView = mLayoutInflater.inflate(
								R.layout.list_history_word_item, parent, false);
					}
					TextView queryWordText = (TextView) mSearchHistoryView
							.findViewById(R.id.search_word_text);
					// getItem maps the row back to the word, so the text and the delete index
					// below name the same entry.
					queryWordText.setText((String) getItem(position));
					ImageButton btnDelete = (ImageButton) mSearchHistoryView
							.findViewById(R.id.btn_item_delete);
					// The listener gets the index in mQueryWords: the row minus 3, since three
					// rows come before the first word.
					btnDelete.setOnClickListener(createClick(position - 3));
					v = mSearchHistoryView;
				}
			}
			else if (mFavoriteStations.size() != 0 && mQueryWords.size() == 0)
			{
				if (position == 0)
				{
					if (mFavoriteTitleView == null)
					{
						mFavoriteTitleView = mLayoutInflater.inflate(
								R.layout.list_favoritor_station_title_item, parent, false);
					}
					Button btn = (Button) mFavoriteTitleView.findViewById(R.id.btn_favorite_station_more);
					btn.setOnClickListener(null);
					v = mFavoriteTitleView;
				}
				else if (position < mFavoriteStations.size() + 1)
				{
					if (mFavoriteView == null || convertView != mFavoriteView)
					{
						mFavoriteView = mLayoutInflater.inflate(
								R.layout.list_favorite_station_item, parent, false);
					}
					TextView stationText = (TextView) mFavoriteView.findViewById(R.id.station_text);
					stationText.setText((String) getItem(position));
					ImageButton btnDetail = (ImageButton) mFavoriteView.findViewById(R.id.btn_detail);
					// Passes the favorite's index, the row minus 1; taps on btn_detail fall to the
					// default case in createClick.
					btnDetail.setOnClickListener(createClick(position - 1));
					v = mFavoriteView;
				}
				else if (position == mFavoriteStations.size() + 1)
				{
					if (mSearchHistoryTitleView == null)
					{
						mSearchHistoryTitleView = mLayoutInflater.inflate(
								R.layout.list_query_history_title_item, parent, false);
					}
					v = mSearchHistoryTitleView;
				}
				else
				{
					if (mNoneContentView == null || convertView != mNoneContentView)
					{
						mNoneContentView = mLayoutInflater.inflate(
								R.layout.none_content_item, parent, false);
					}
					
					TextView describeText = (TextView) mNoneContentView
							.findViewById(R.id.descripe_text);
					String describe = String.format(mContext.getResources().getString(
							R.string.list_none_content), "搜索历史");
					describe = TextUtils.htmlEncode(describe);
					describeText.setText(describe);
					v = mNoneContentView;
				}
			}
			else
			{
				if (position == 0)
				{
					if (mFavoriteTitleView == null)
					{
						mFavoriteTitleView = mLayoutInflater.inflate(
								R.layout.list_favoritor_station_title_item, parent, false);
					}
					Button btn = (Button) mFavoriteTitleView.findViewById(R.id.btn_favorite_station_more);
					btn.setOnClickListener(null);
					v = mFavoriteTitleView;
				}
				else if (position < mFavoriteStations.size() + 1)
				{
					if (mFavoriteView == null || convertView != mFavoriteView)
					{
						mFavoriteView = mLayoutInflater.inflate(
								R.layout.list_favorite_station_item, parent, false);
					}
					TextView stationText = (TextView) mFavoriteView.findViewById(R.id.station_text);
					stationText.setText((String) getItem(position));
					ImageButton btnDetail = (ImageButton) mFavoriteView.findViewById(R.id.btn_detail);
					btnDetail.setOnClickListener(createClick(position - 1));
					v = mFavoriteView;
				}
				else if (position == mFavoriteStations.size() + 1)
				{
					if (mSearchHistoryTitleView == null)
					{
						mSearchHistoryTitleView = mLayoutInflater.inflate(
								R.layout.list_query_history_title_item, parent, false);
					}
					v = mSearchHistoryTitleView;
				}
				else
				{
					if (mSearchHistoryView == null || convertView != mSearchHistoryView)
					{
						mSearchHistoryView = mLayoutInflater.inflate(
								R.layout.list_history_word_item, parent, false);
					}
					TextView queryWordText = (TextView) mSearchHistoryView
							.findViewById(R.id.search_word_text);
					queryWordText.setText((String) getItem(position));
					ImageButton btnDelete = (ImageButton) mSearchHistoryView
							.findViewById(R.id.btn_item_delete);
					// Word index as in getItem: the row minus the favorites title, the favorites
					// and the history title.
					btnDelete.setOnClickListener(createClick(position - 2 - mFavoriteStations.size()));
					v = mSearchHistoryView;
				}
			}
			return v;
		}

		private View.OnClickListener mBtnFavoriteMoreClick = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		};
			
		/**
		 * position is an index into a section list, not a list row. Only btn_item_delete acts, and
		 * it deletes mQueryWords[position], read at the tap, on the executor.
		 */
		private View.OnClickListener createClick(final int position)
		{
			return new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
						case R.id.btn_item_delete:
							// Read on the UI thread at tap time, before the hand-off, because the
							// worker must not touch the shared list.
							final String word = mQueryWords.get(position);
							SystemRuntime.getInstance.getExecutors().execute(new Runnable()
							{
								
								@Override
								public void run()
								{
									// Deletes using a new QueryRecord that holds the word and the
									// current time; the shown list is not edited here and changes
									// only when a reload arrives.
									SystemRuntime.getInstance.getQHistoryManager().delete(new QueryRecord(null, word, new Date()));
								}
							});
							break;
						default:
							break;
					}
				}
			};
		}
	}
	
}
