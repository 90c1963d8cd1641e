/*
 * Turns a button into a drop-down for picking a station type. Clicking it opens a popup list, and
 * choosing an entry copies that entry's icon and label onto the button, reports the entry's value
 * to an OnTypeChangedListener and closes the list. The button's selected state mirrors whether the
 * popup is open: it is set when showing and cleared in onDismiss, however the popup closes. Names,
 * values and icons come from three resource arrays read by the same index.
 */
package com.evnera.cabs.ui.wedget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.Utils.Utils;

public class StationTypeSpinner implements View.OnClickListener,
        PopupWindow.OnDismissListener
{
    private static final String TAG = StationTypePopup.class.getSimpleName();

    private Activity mActivity;

    private Button mButton;

    private StationTypePopup mStationTypePopup;

    private OnTypeChangedListener mTypeChangedListener;

    public interface OnTypeChangedListener
    {
        public abstract void onTypeChanged(String type);
    }
    
    
    
    /**
     * The popup and its list are built once here and reused for every opening.
     */
    public StationTypeSpinner(Activity activity, View root)
    {
        mActivity = activity;
        
        mButton = (Button)root.findViewById(R.id.type_spinner);
        mButton.setOnClickListener(this);
        
        mStationTypePopup = new StationTypePopup(activity);
        mStationTypePopup.setOnDismissListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.type_spinner:
                // A selected button means the popup is open, so a second click closes it;
                // dismissal then clears the selection through onDismiss.
                if (mButton.isSelected())
                {
                	mStationTypePopup.dismiss();
                }
                else
                {
                	mButton.setSelected(true);
                	mStationTypePopup.showAsDropDown(mButton);
                }
                break;
                
        }
    }
    
    /**
     * Runs on every dismissal, whether from the button or after an item is picked.
     */
    @Override
    public void onDismiss()
    {
        mButton.setSelected(false);
    }
    
    public void setOnTypeChangedListener(OnTypeChangedListener l)
    {
        mTypeChangedListener = l;
    }

    class StationTypePopup extends PopupWindow implements AdapterView.OnItemClickListener
    {
        private Context mContext;
        /**
         * mStationTypes, mStationTypeValues and mstationTypeImages are parallel: row i uses entry
         * i of each, so the value and image arrays need at least as many entries as the names
         * array.
         */
        private String[] mStationTypes;
        private String[] mStationTypeValues;
        private int [] mstationTypeImages;
        private ListView mListView;

        public StationTypePopup(Context context)
        {
            // 设置视图加载
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.pop_dropdown, null, false);
            setContentView(contentView);
            
            mContext = context;
            mListView = (ListView)contentView.findViewById(R.id.dropdowp_list);
            mListView.setOnItemClickListener(this);
            
            int width = context.getResources().getDimensionPixelSize(
                    R.dimen.pop_type_dimen);
            setWidth(width);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so the list can take touch and key input while it is open.
            setFocusable(true);
            setOutsideTouchable(false);
            setBackgroundDrawable(new BitmapDrawable());
            setAnimationStyle(R.style.popwin_scale_style);
            mStationTypes = context.getResources().getStringArray(R.array.station_type_array);
            mStationTypeValues = context.getResources().getStringArray(R.array.station_type_value_array);
            mstationTypeImages = getImageResours(context);
            fillData(context);
            // Scrolls the list to its first row.
            mListView.setSelection(0);
            update();
        }
        
        /**
         * Resolves each name from station_type_images to a resource id. With null type and
         * package, getIdentifier needs the full form, so each entry must hold the type and entry
         * name, giving for example the package plus ":drawable/name". An unknown name yields 0.
         */
        private int[] getImageResours(Context context)
        {
            String pkName = context.getPackageName();
            String [] resNames =  context.getResources().
                    getStringArray(R.array.station_type_images);
            
            int[] resIds = new int[resNames.length];
            for (int i = 0; i < resNames.length; i++)
            {
                resIds[i] = context.getResources().getIdentifier(pkName+":"+resNames[i], null, null);
            }
            
            return resIds;
        }



        private void fillData(Context context)
        {
            StationTypeAdapter adapter = new StationTypeAdapter(
                    context,mStationTypes,mstationTypeImages);
            mListView.setAdapter(adapter);
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            // Starts from the button's current drawables so the top, right and bottom ones are
            // kept and only the left one is replaced.
            Drawable[] drawables = mButton.getCompoundDrawables();
            drawables[0] = mContext.getResources().getDrawable(mstationTypeImages[position]); 
            // setCompoundDrawables uses each drawable's bounds as given, so the bounds are set to
            // the intrinsic size first.
            drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
            mButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            mButton.setText(mStationTypes[position]);
            
            
            if (mTypeChangedListener != null)
            {
                // The listener receives the value string, not the label shown on the button.
                mTypeChangedListener.onTypeChanged(mStationTypeValues[position]);
            }

            // Dismissing triggers onDismiss, which deselects the button.
            dismiss();
        }
        
        /**
         * Adapter over the type names and icon ids; each item's id equals its position.
         */
        class StationTypeAdapter extends BaseAdapter
        {
            private Context mContext;
            private LayoutInflater mInflater;
            private String[] mStationTypes;
            private int [] mStationTypeResIds;
            
            public StationTypeAdapter(Context context,String[] types,
                    int [] resIds)
            {
                mContext = context;
                mInflater = LayoutInflater.from(context);
                mStationTypes = types;
                mStationTypeResIds = resIds;
            }
            
            @Override
            public int getCount()
            {
                return mStationTypes.length;
            }

            @Override
            public Object getItem(int position)
            {
                return mStationTypes[position];
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.list_drapdown_item, parent, false);
                }
                
                // Backgrounds are set on every call because rows are recycled; the last row gets
                // its own selector.
                if (position == (getCount() - 1))
                {
                	convertView.setBackgroundResource(R.drawable.bottom_item_bg_selector);
                }
                else
                {
                	convertView.setBackgroundResource(R.drawable.item_bg_selector);
                }
                
                TextView itemText = (TextView)convertView.findViewById(R.id.item_text);
                itemText.setText((String)getItem(position));
                // dp2px converts the density-independent sizes to pixels for the text padding and
                // the icon spacing.
                itemText.setPadding(Utils.dp2px(mContext, 11.0F), 0, 0, 0);
                
                Drawable drawable = mContext.getResources().getDrawable(
                        mStationTypeResIds[position]);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                itemText.setCompoundDrawables(drawable, null, null, null);
                itemText.setCompoundDrawablePadding(Utils.dp2px(mContext, 8.0F));

                return convertView;
            }
        }
    }
}
