/*
 * Builds the personal-center tab: a list whose first row is an account header and whose other rows
 * come from three parallel string arrays (labels, icon names and activity class names).
 * onActivityCreated resolves the icons and installs MeAdapter. onItemClick maps a list position
 * back into those arrays by subtracting one for the header. Login state is read from the shared
 * account manager each time the header is drawn or a row is tapped, so updateNet after a login
 * change is enough to redraw the header. The fragment registers with the default EventBus when its
 * activity is created and unregisters in onDestroy.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.widget.CircleImageView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.listener.ChargeButtonClick;
import com.evnera.cabs.ui.LoginActivity;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.UserInfoActivity;
import com.evnera.cabs.ui.dialog.LoginFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

public class MineFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView mContentList;
    private MeAdapter mListAdapter;
    /**
     * Labels from me_setting; the label at index i belongs to list position i + 1, and an empty
     * label marks a spacer row.
     */
    private String[] mineItems;
    private Dialog progressDialog;
    /**
     * Kept across taps so the same dialog instance is shown again instead of a new one each time.
     */
    private LoginFragment loginFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_mine, container, false);

        Button btnCharger = (Button) convertView.findViewById(R.id.btn_charger);
        btnCharger.setOnTouchListener(new ButtonDrawableSelector());
        btnCharger.setOnClickListener(new ChargeButtonClick(getActivity()));

        TextView titleText = (TextView) convertView.findViewById(R.id.title_value_text);
        titleText.setText(R.string.tab_me_center);

        mContentList = (ListView) convertView.findViewById(R.id.content_list);
        mContentList.setOnItemClickListener(this);

        return convertView;
    }

    /**
     * The adapter needs the activity's resources, so it is built here after the activity exists,
     * once onCreateView has created the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mineItems = getActivity().getResources().getStringArray(R.array.me_setting);
        int[] resids = getResourceArray();
        mListAdapter = new MeAdapter(getActivity(), resids, mineItems);
        mContentList.setAdapter(mListAdapter);
        EventBus.getDefault().register(this);
    }

    /**
     * Turns each icon name into a drawable id by passing "package:name" to Utils.getResourceId; an
     * empty name yields 0. The result must line up index for index with me_setting, because
     * getView reads the icon at the label's index. Only spacer rows, whose labels are empty, skip
     * that read.
     */
    private int[] getResourceArray(){
        String resourceName[] = getActivity().getResources().getStringArray(R.array.me_setting_image);
        int resources[] = new int[resourceName.length];
        String pkname = getActivity().getPackageName();

        for(int i = 0; i < resourceName.length; i++){
            if(resourceName[i].length() == 0){
                resources[i] = 0;
            }else {
                resources[i] = Utils.getResourceId(getActivity(), pkname + ":" + resourceName[i], null, null);
            }
        }
        return resources;
    }
    
    /**
     * Redraws the rows, mostly so the header can switch between its signed-in and signed-out
     * layouts. It does nothing while the fragment is not attached or before the adapter exists.
     */
    public void updateNet(){
		if(this.isAdded() && !this.isDetached()){
			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header: signed-out users go to the login screen and signed-in users go
        // to their profile.
        switch (position) {
            case 0:
                if (!SystemRuntime.getInstance.getAccountManager().checkLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }

                break;
            // Other positions index me_activity at position - 1. Position 1 needs a login: without
            // one, the login dialog is shown instead, and an earlier showing of the same instance
            // is dismissed before it is shown again. Rows with an empty class name, such as
            // spacers, do nothing when tapped.
            default:
                if(position == 1 && !SystemRuntime.getInstance.getAccountManager().checkLogin()){
                    FragmentManager fm = ((MainActivity)getActivity()).getSupportFragmentManager();
                    if(loginFragment == null){
                        loginFragment = LoginFragment.newInstance("您尚未登录，请登录后重试！");
                    }else {
                        loginFragment.dismiss();
                    }
                    loginFragment.show(fm, "login");
                    return;
                }
                String[] activityClasses = getActivity().getResources().getStringArray(R.array.me_activity);
                if(activityClasses[position -1].length() == 0){
                    return;
                }
                Intent intent = new Intent();
                // The target is named only by a string. An entry that is not a declared activity
                // is found only when its row is tapped, when startActivity throws
                // ActivityNotFoundException.
                intent.setClassName(getActivity(), activityClasses[position -1]);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Adapter with one extra leading row. It does not declare view types. Instead it remembers the
     * last view built for each kind of row (signed-in header, signed-out header, spacer, item) and
     * reuses that view only when the list hands the same view back as convertView. Otherwise it
     * builds a fresh view and remembers that one instead.
     */
    class MeAdapter extends BaseAdapter {

        private int[] mResIds;
        private String[] mitems;
        private LayoutInflater mInflater;
        private View mMarginView;
        private View mItemView;
        private View mHeaderView;
        private View mHeaderLogoutView;
        private View mLogoutView;
        private Context mContext;
        private DisplayImageOptions options;

        public MeAdapter(Context context, int[] resIds, String[] items) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mResIds = resIds;
            mitems = items;

            // The default photo is shown while loading, for an empty URI and on failure, and
            // loaded images are cached both in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.photo_default)
                    .showImageForEmptyUri(R.mipmap.photo_default)
                    .showImageOnFail(R.mipmap.photo_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public int getCount() {
            // One more than the label count, to make room for the header at position 0.
            return mitems.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // Shifted by one for the header. Position 0 would index -1 and throw, which is why
            // getView handles position 0 before it calls this.
            return mitems[position - 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This local shadows the field of the same name; the field is always reached through
            // this., and the local only holds whichever header is returned.
            View mHeaderView;
            if(position == 0){
                boolean logined = SystemRuntime.getInstance.getAccountManager().checkLogin();
                if(logined){

                    if (this.mHeaderView == null || convertView != this.mHeaderView) {
                        this.mHeaderView = mInflater.inflate(R.layout.mine_header, parent, false);
                    }
                    User user = SystemRuntime.getInstance.getAccountManager().getUser();
                    CircleImageView imagViewPhoto = (CircleImageView)this.mHeaderView.findViewById(R.id.user_photo_view);
                    // With no photo URL, the image view keeps whatever the layout or an earlier
                    // load put there; otherwise ImageLoader fetches it with the options built in
                    // the constructor.
                    if(!TextUtils.isEmpty(user.getPhoto())){
                        ImageLoader.getInstance().displayImage(user.getPhoto(), imagViewPhoto, options);
                    }
                    TextView nicknameText = (TextView)this.mHeaderView.findViewById(R.id.nick_name_text);
                    String label = getActivity().getResources().getString(R.string.nickname) + ":" + user.getNickname();
                    nicknameText.setText(label);

                    TextView phoneText = (TextView)this.mHeaderView.findViewById(R.id.phone_text);
                    // A non-empty mobile number is passed to Utils.repleceString with 3, 4 and '*'
                    // before display. An empty number leaves whatever text the view already had.
                    if(user.getMobile().length() != 0){
                        phoneText.setText(Utils.repleceString(user.getMobile(), 3, 4, '*'));
                    }
                    mHeaderView = this.mHeaderView;

                }else{
                    if(mHeaderLogoutView == null || convertView != mHeaderLogoutView){
                        mHeaderLogoutView = mInflater.inflate(R.layout.mine_header_login, parent, false);
                    }
                    mHeaderView = mHeaderLogoutView;
                }

                return mHeaderView;
            }
            String settingText = (String)getItem(position);
            // An empty label becomes a transparent spacer whose height is the catalogue_spacing
            // dimension, with no icon or text.
            if(settingText.length() == 0){
                if(mMarginView == null || convertView != mMarginView){
                    mMarginView = new View(mContext);
                    int marginHeight = mContext.getResources().getDimensionPixelSize(R.dimen.catalogue_spacing);
                    mMarginView.setLayoutParams(new ListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, marginHeight));
                    mMarginView.setBackgroundResource(android.R.color.transparent);
                }
                return mMarginView;
            }
            if(mItemView == null || convertView != mItemView){
                mItemView = mInflater.inflate(R.layout.list_arrow_right_item, parent, false);
            }
            TextView settingTextView = (TextView)mItemView.findViewById(R.id.setting_text);

            settingTextView.setText(settingText);

            // The icon id comes from getResourceArray at the same index as the label. setBounds is
            // needed because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
            // nothing when the bounds are empty.
            Drawable drawable = mContext.getResources().getDrawable(mResIds[position - 1]);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            settingTextView.setCompoundDrawables(drawable, null, null, null);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
            settingTextView.setCompoundDrawablePadding(padding);

            settingTextView.setText(settingText);
            return mItemView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a spinner with the wait message and keeps it in progressDialog; a touch outside the
     * dialog cancels it.
     */
    private void showProgressDialog() {

        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getResources().getString(R.string.wait_a_moment));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(true);
        progressDialog = progress;
        progressDialog.show();
    }
}
