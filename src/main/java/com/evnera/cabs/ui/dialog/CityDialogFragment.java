/*
 * Lets the user pick a province and then a city from a two-level expandable list, and hands both
 * records to a listener on confirm. onCreateDialog builds empty lists and the adapter, then
 * loadListView reads every city record and posts them through a handler. The handler splits the
 * records into top-level groups with sorted children and refreshes the adapter. Tapping a child
 * stores the province, the city and their positions, which drive the highlight and the confirm
 * check.
 */
package com.evnera.cabs.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.CollatorComparator;
import com.evnera.cabs.Utils.MyAssetsManager;
import com.evnera.cabs.city.CityRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CityDialogFragment extends DialogFragment {
	
	 /**
	  * The last tapped province and city; both stay null until a child row is tapped, and the
	  * confirm button checks them.
	  */
	 CityRecord mProvince = null;
	 CityRecord mCity = null;
	
	 private EditDialogInterface mlistener;
	 
	 private ExpandableListView cityLv;
	 
	    public void setOnEditDialogListener(EditDialogInterface mlistener) {
	        this.mlistener = mlistener;
	    }
	
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       builder.setTitle("请选择");
       
       // The lists must exist before the adapter and loadListView use them; until the handler
       // fills them, the adapter reports zero groups.
       mParentItems = new ArrayList<CityRecord>();
       mChildrenItems = new HashMap<CityRecord, ArrayList<CityRecord>>();
       
       View content = LayoutInflater.from(getActivity()).inflate(R.layout.search_city_layout, null, false);
       cityLv = (ExpandableListView) content.findViewById(R.id.city_local_expandable);
       mAdapter = new ExpandableAdapter();
       cityLv.setAdapter(mAdapter);
       cityLv.setGroupIndicator(null);
       loadListView();
       
        builder.setView(content);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
            	 if(mlistener != null) {
            		 if(mProvince != null && mCity != null) {
            			 // The result order is fixed: index 0 is the province and index 1 is the
            			 // city.
            			 List<CityRecord> results = new ArrayList<CityRecord>(2);
            			 results.add(mProvince);
            			 results.add(mCity);
            			 mlistener.onFinishEdit(results);
            		 }else {
            			 Toast.makeText(CityDialogFragment.this.getActivity(), "请选择正确省份城市！", Toast.LENGTH_LONG).show();
            		 }
 				}
            }
        });
        builder.setNegativeButton(R.string.button_cancle, 
        		new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        
        return builder.create();
	}
	
	ExpandableAdapter mAdapter;

	ArrayList<CityRecord> mParentItems;
	HashMap<CityRecord, ArrayList<CityRecord>> mChildrenItems;
	
	/**
	 * These hold the positions, not the records, of the highlighted child; -1 matches no real
	 * position, so nothing is highlighted.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;
	
	/**
	 * Bound to the looper of the thread that creates the fragment, so the records sent by
	 * loadListView are grouped in a later pass on that thread, not inside the call.
	 */
	private Handler mCityLoadHandler = new Handler(Looper.myLooper()) {
    	
        @Override
        public void handleMessage(Message msg) {
            ArrayList<CityRecord> records = (ArrayList<CityRecord>) msg.obj;
            Iterator<CityRecord> iterator = records.iterator();
            while(iterator.hasNext()) {
            	CityRecord record = iterator.next();
            	// A parent of 0 marks a top-level record, which becomes a group; every other
            	// record is matched below by its parent id.
            	if(record.getParent().intValue() == 0) {
            		mParentItems.add(record);
            	}
            }
            // Groups are shown in the reverse of the order the records came back in.
            Collections.reverse(mParentItems);
            // Every group gets a map entry, even an empty one, which getChildrenCount relies on;
            // each group rescans all records, so 30 groups over 400 records take 12,000
            // comparisons.
            for(int i = 0; i < mParentItems.size(); i++) {   
            	ArrayList<CityRecord> cities = new ArrayList<CityRecord>();
            	iterator = records.iterator();
            	while(iterator.hasNext()) {
                	CityRecord record = iterator.next();
                	if(mParentItems.get(i).getId().intValue() == record.getParent().intValue()) {
                		cities.add(record);
                	}
                }
            	// Children within a group are ordered by CollatorComparator; the groups themselves
            	// are not sorted.
            	Collections.sort(cities, new CollatorComparator());
            	mChildrenItems.put(mParentItems.get(i), cities); 
            }
            mAdapter.notifyDataSetChanged();
        }
    };
	
	private void loadListView() {
		ArrayList<CityRecord> records = new ArrayList<CityRecord>();
		String dbPath = MyAssetsManager.getFile(getActivity(), "city.sqlite");
		// A missing or empty path for the city database means no records are read, and the dialog
		// is dismissed with a toast; an empty list is still posted below.
		if ((dbPath != null) && (dbPath.length() > 0)) {
			records.addAll(SystemRuntime.getInstance.getCityDBHelper().getAll());
		} else {
			dismiss();
			Toast.makeText(getActivity(), "城市信息异常,请清除缓存后再试！",
					Toast.LENGTH_SHORT).show();
		}
		
		Message msg = mCityLoadHandler.obtainMessage();
		msg.obj = records;
	    mCityLoadHandler.sendMessage(msg);
	}
		
	class ExpandableAdapter extends BaseExpandableListAdapter {
	
		
	    @Override
	    public int getGroupCount() {
	        return mParentItems.size();
	    }
	
	    @Override
	    public int getChildrenCount(int groupPosition) {
	        // Relies on handleMessage having stored a child list for every group.
	        return mChildrenItems.get(mParentItems.get(groupPosition)).size();
	    }
	
	    @Override
	    public Object getGroup(int groupPosition) {
	        return mParentItems.get(groupPosition);
	    }
	
	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	        return mChildrenItems.get(mParentItems.get(groupPosition)).get(childPosition);
	    }
	
	    @Override
	    public long getGroupId(int groupPosition) {
	        // Group ids are the record ids, which hasStableIds declares stable.
	        return mParentItems.get(groupPosition).getId();
	    }
	
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return mChildrenItems.get(mParentItems.get(groupPosition)).get(childPosition).getId();
	    }
	
	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }
	
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	        ViewHolder holderView;
	        // 节省资源进行缓存
	        if (convertView == null) {
	            holderView = new ViewHolder();
	
	            convertView = LayoutInflater.from(getActivity()).inflate(
	            		R.layout.search_city_parent_item, null);
	            holderView.parent = (TextView) convertView.findViewById(R.id.search_city_parent_text);
	            
	            
	            convertView.setTag(holderView);
	        } else {
	            holderView = (ViewHolder) convertView.getTag();
	        }
	
	        holderView.parent.setText(mParentItems.get(groupPosition).getName());
	        
	        // The arrow at the row's end points down while the group is expanded and right while
	        // it is collapsed; setBounds is needed because setCompoundDrawables draws using the
	        // drawable's own bounds.
	        if (isExpanded) {
	        	 Drawable drawable = getActivity().getResources().getDrawable(R.mipmap.arrow_todown);  
	             drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
	             holderView.parent.setCompoundDrawables(null, null, drawable, null); 
	        }else {
	        	 Drawable drawable = getActivity().getResources().getDrawable(R.mipmap.arrow_toright);  
	             drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
	             holderView.parent.setCompoundDrawables(null, null, drawable, null); 
	        }
	        
	        return convertView;
	    }
	
	    @Override
	    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
	    		View convertView, ViewGroup parent) {
	        TextView textView;
	        // 节省资源进行缓存
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getActivity()).inflate(
	            		R.layout.search_city_children_item, null);
	            textView = (TextView) convertView.findViewById(R.id.search_city_children_text);
	            convertView.setTag(textView);
	        } else {
	        	textView = (TextView) convertView.getTag();
	        }
	
	        
	        // The background is set on every bind because rows are recycled; a reused row would
	        // otherwise keep the highlight of the row it showed before.
	        if(selectedGroup == groupPosition && selectedChild == childPosition) {
	        	int color = getActivity().getResources().getColor(R.color.light_gray); 
	        	convertView.setBackgroundColor(color);
	        }else {
	        	Drawable drawable = getActivity().getResources().getDrawable(R.drawable.item_bg_selector);  
	        	 convertView.setBackgroundDrawable(drawable);
	        }
	        
	        textView.setText(mChildrenItems.get(mParentItems.get(groupPosition)).get(childPosition).getName());
	        // The listener sits on the text view and is replaced on each bind, so it captures the
	        // positions this row now shows.
	        textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mProvince = mParentItems.get(groupPosition);
					mCity = mChildrenItems.get(mParentItems.get(groupPosition)).get(childPosition);
					selectedGroup = groupPosition;
					selectedChild = childPosition;
					// Refreshing redraws the visible children, which clears the old highlight and
					// applies the new one.
					ExpandableAdapter.this.notifyDataSetChanged();
				}
			});
			
	        return convertView;
	    }
	
	
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	
	    /**
	     * Stored as the group row's tag so a recycled row skips the findViewById lookup.
	     */
	    class ViewHolder {
	        TextView parent;
	    
	    }
	}
}
