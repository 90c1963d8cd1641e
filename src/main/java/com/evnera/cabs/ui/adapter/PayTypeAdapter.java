/*
 * List adapter that shows each pay type as a text with its icon and a checkbox. The selection
 * lives in the HashMap passed in, which the caller shares, so a checkbox click sets only its own
 * row to true, clears the others and redraws the list. Rows reuse their views through ViewHolder.
 */
package com.evnera.cabs.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.Utils.Utils;

import java.util.HashMap;

public class PayTypeAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private String[] mPayTypeTexts;
    private int[] mPayTypeImages;
    private HashMap<Integer, Boolean> mPayTypeState;
    private Context mContext;

    /**
     * Texts and images are read by the same index, so payTypeImages needs at least as many entries
     * as payTypeTexts, and state needs a value for every index.
     */
    public PayTypeAdapter(Context c, String[] payTypeTexts, int[] payTypeImages, HashMap<Integer, Boolean> state)
    {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        mPayTypeTexts = payTypeTexts;
        mPayTypeImages = payTypeImages;
        mPayTypeState = state;
    }

    @Override
    public int getCount()
    {
        return mPayTypeTexts.length;
    }

    @Override
    public Object getItem(int position)
    {
        return mPayTypeTexts[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered, and its child views are
        // cached in the tag so later binds skip findViewById.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_multi_select_item, parent, false);
            holder.mText = (TextView)convertView.findViewById(R.id.list_item_textview);
            holder.mCheck = (CheckBox)convertView.findViewById(R.id.list_item_select);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        Drawable drawable = mContext.getResources().getDrawable(mPayTypeImages[position]);
        // setCompoundDrawables draws with the bounds exactly as set, so they are fixed to the
        // drawable's intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        holder.mText.setCompoundDrawables(drawable, null, null, null);
        holder.mText.setCompoundDrawablePadding(Utils.dp2px(mContext, 3));

        holder.mText.setText(mPayTypeTexts[position]);
        // The listener is replaced on every bind because a recycled checkbox may now stand for a
        // different position.
        holder.mCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // For example, with three types, tapping row 1 gives {0:false, 1:true, 2:false}.
                for(int i = 0;i < mPayTypeTexts.length;i++){
                    mPayTypeState.put(i, false);
                }
                mPayTypeState.put(position, true);
                PayTypeAdapter.this.notifyDataSetChanged();
            }
        });
        // The value from get is unboxed to a boolean, so a position with no entry in the state map
        // would throw here.
        holder.mCheck.setChecked(mPayTypeState.get(position));
        return convertView;
    }

    class ViewHolder
    {
        TextView mText;
        CheckBox mCheck;
    }

}
