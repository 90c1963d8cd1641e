/*
 * Shows a title bar with a back button and a list whose rows are the strings of the msg_categorys
 * array resource. MsgHomeAdapter turns each string into one list_arrow_right_item row. Tapping any
 * row opens MsgActivity, and the back button closes the screen.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.cabs.R;

public class MsgHomeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton mBackBtn;
	private TextView mTitleText;

	private ListView mMsgCategoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_home);

		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mTitleText = (TextView) findViewById(R.id.title_value_text);
		mTitleText.setText(R.string.msg_home);

		mMsgCategoryList = (ListView) findViewById(R.id.msg_category_list);
		String[] msgCategorys = getResources().getStringArray(
				R.array.msg_categorys);
		// The activity is passed as the adapter's Context and the array is handed over as is, so
		// the row count equals the array's length.
		mMsgCategoryList.setAdapter(new MsgHomeAdapter(this, msgCategorys));
		mMsgCategoryList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every row leads to the same screen: position and id are ignored and the intent carries
		// no extras, so MsgActivity is not told which category was tapped.
		startActivity(new Intent(this, MsgActivity.class));
	}

	class MsgHomeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private String[] mMsgCategorys;

		public MsgHomeAdapter(Context context, String[] categorys) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mMsgCategorys = categorys;
		}

		@Override
		public int getCount() {
			return mMsgCategorys.length;
		}

		@Override
		public Object getItem(int position) {
			return mMsgCategorys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the ListView has none to recycle; the label is set on
			// every call so a reused row shows its new category.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_arrow_right_item, parent, false);
			}

			TextView settingTextView = (TextView) convertView
					.findViewById(R.id.setting_text);
			settingTextView.setText((String) getItem(position));
			return convertView;
		}

	}
}
