/*
 * Drives a search bar that sits over a map, list or search screen. It watches the text field,
 * shows or hides a frame holding a search result fragment, clears the text from a trailing icon,
 * runs a search on the keyboard's search or enter key and saves the query to history off the UI
 * thread. One action button changes meaning with the state set through changState and reports to
 * an OnSearchBehaviorListener. Show and hide requests go through mPopupHandler as queued messages,
 * so visibility changes happen later, in queue order. createListFragment must run before any text
 * or search event, because those paths call the fragment directly.
 */
package com.evnera.cabs.ui.wedget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.listener.ChargeButtonClick;
import com.evnera.cabs.ui.fragment.SearchResultFragment;
import com.evnera.cabs.ui.fragment.StationStateFragment;

public class SearchViewTool implements View.OnClickListener
{
    private static final String TAG = SearchViewTool.class.getSimpleName();
    
    /**
     * Message codes for mPopupHandler: show the result frame and reload it, hide the frame, or
     * repost a Runnable carried by the message.
     */
    public static final int MSG_SHOW_POP = 1;
    public static final int MSG_SHOW_HIDE = 2;
    public static final int MSG_UPDATE_DATA = 3;
    
    /**
     * Callbacks from the search bar: onStartSearchReady on each touch-down in the field, onCancle
     * from the button in search state, onList from map state and onMap from list state.
     */
    public interface OnSearchBehaviorListener
    {
        public abstract void onStartSearchReady();
        public abstract void onCancle();
        public abstract void onMap();
        public abstract void onList();
    }
    
    private OnSearchBehaviorListener mSearchBehaviorListener;
    // Fragment底下横条，状态切换
    private int mStateFragment = StationStateFragment.STATE_MAP_FRAGMENT;
    private LinearLayout mLayout;
    private EditText mEditSearch;
    private Button mBtnCharger;
    private Button mBtnDoSearch;
    /**
     * Container the result fragment is added into; its visibility is what MSG_SHOW_POP and
     * MSG_SHOW_HIDE toggle.
     */
    private FrameLayout mStationListFrame = null;
    /**
     * The clear icon's intrinsic width also sets the width of the touch zone that empties the
     * field.
     */
    private Drawable mIconTextClear;
    private Drawable mIconSearch;
    
    private InputMethodManager mInputMgr;
    private Context mActivity;
    
    private SearchResultFragment mSearchResFragment = null;
    
    /**
     * Looks up each view under root by id and wires the field's listeners. The text watcher, touch
     * and editor listeners are instance fields, so their initializers have already run and they
     * are non-null here.
     */
    public SearchViewTool(Context activity, View root)
    {
        mActivity = activity;
        mInputMgr = (InputMethodManager)activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mLayout = (LinearLayout)root
                .findViewById(R.id.search_view_container);
        mBtnCharger = (Button)root.findViewById(R.id.btn_charger);
        mBtnCharger.setOnTouchListener(new ButtonDrawableSelector());
        mBtnCharger.setOnClickListener(new ChargeButtonClick(activity));
        
        mEditSearch = (EditText)root.findViewById(R.id.search_view);
        mEditSearch.addTextChangedListener(txtSearch_TextChanged);
        mEditSearch.setOnTouchListener(txtSearch_onTouch);
        mEditSearch.setOnEditorActionListener(txtSearch_editor);
        
        mBtnDoSearch = (Button)root.findViewById(R.id.btn_do_search);
        // The button starts with the map-state label, matching the initial value of
        // mStateFragment.
        mBtnDoSearch.setText(R.string.station_list);
        mBtnDoSearch.setOnClickListener(this);
        
        mIconTextClear = root.getResources().getDrawable(
                R.mipmap.txt_clear);
        mIconSearch = root.getResources().getDrawable(
                R.mipmap.search_icon);

        mStationListFrame = (FrameLayout)root.findViewById(R.id.station_list_frame);
    }
    
    /**
     * Creates and adds the result fragment only on the first call; later calls keep the existing
     * instance. It is added through the parent's fragment manager into station_list_frame, with
     * parent as its target and request code 4.
     */
    public void createListFragment(Fragment parent)
    {
        if (mSearchResFragment == null)
        {
            mSearchResFragment = new SearchResultFragment();
            mSearchResFragment.setTargetFragment(parent, 4);
            
            FragmentManager fm = parent.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.station_list_frame, mSearchResFragment);
            ft.commit();
        }
    }
    
    public void hideListFragment()
    {
        // Hiding is queued like the text watcher's requests, so it is applied in order with them
        // rather than at once.
        mPopupHandler.sendEmptyMessage(MSG_SHOW_HIDE);
    }
    
    /**
     * Only btn_do_search is handled, and its effect depends on mStateFragment. Map state asks for
     * the list, list state asks for the map, and search state closes the result frame, empties the
     * field, drops the keyboard and reports a cancel.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_do_search:
                switch (mStateFragment)
                {
                    case StationStateFragment.STATE_MAP_FRAGMENT:
                        if (mSearchBehaviorListener != null)
                        {
                            mSearchBehaviorListener.onList();
                        }
                        break;
                        
                    case StationStateFragment.STATE_SEARCH_FRAGMENT:
                        if (mStationListFrame.getVisibility() == View.VISIBLE)
                        {
                            mStationListFrame.setVisibility(View.GONE);
                        }
                        
                        // Emptying the text also fires the text watcher, which queues a hide and
                        // puts back the search-only icon.
                        mEditSearch.setText("");
                        hideSoftInput();
        
                        if (mSearchBehaviorListener != null)
                        {
                            mSearchBehaviorListener.onCancle();
                        }
                        break;
                        
                    case StationStateFragment.STATE_LIST_FRAGMENT:
                        if (mSearchBehaviorListener != null)
                        {
                            mSearchBehaviorListener.onMap();
                        }
                        break;
                }
                break;
        }
    }
    
    /**
     * Records the new state and relabels the action button so its next click matches. A value
     * other than the three known states only updates mStateFragment.
     */
    public void changState(int to)
    {
    	mStateFragment = to;
    	switch (to)
    	{
        case StationStateFragment.STATE_MAP_FRAGMENT:
            mBtnDoSearch.setText(R.string.station_list);
            break;
            
        case StationStateFragment.STATE_SEARCH_FRAGMENT:
            mBtnDoSearch.setText(R.string.button_cancle);
            break;
            
        case StationStateFragment.STATE_LIST_FRAGMENT:
            mBtnDoSearch.setText(R.string.map);
            break;
    	}
    }
    
    // 保存历史记录
    private void saveHistory(final String words)
    {
        // The history write runs on the shared executor so the UI thread does not wait on it.
        // words is final so the anonymous Runnable can capture it.
        SystemRuntime.getInstance.getExecutors().execute(new Runnable()
        {
            @Override
            public void run()
            {
                SystemRuntime.getInstance.getQHistoryManager().saveOrUpdate(words);
            }
        });
    }

    /**
     * Touch-down shows and reloads the results when text exists and always notifies the listener,
     * then returns false so the field still handles the touch. Touch-up inside the clear icon is
     * consumed.
     */
    private View.OnTouchListener txtSearch_onTouch = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (!TextUtils.isEmpty(mEditSearch.getText()))
                    {
                        mPopupHandler.sendEmptyMessage(MSG_SHOW_POP);
                    }
                    
                    // 通知准备搜索
                    if (mSearchBehaviorListener != null)
                    {
                        mSearchBehaviorListener.onStartSearchReady();
                    }
                    break;
                    
                case MotionEvent.ACTION_UP:
                    // The hit zone is the strip between the icon's left edge and the right
                    // padding. For example, with width 400, icon 40 and padding 10, x must be
                    // above 350 and below 390, and the text must be non-empty.
                    int eventX = (int)event.getX();
                    // 清除所有输入
                    if (eventX > (v.getWidth() - mIconTextClear.getIntrinsicWidth()
                            - mEditSearch.getPaddingRight())
                            && eventX < (v.getWidth() - mEditSearch.getPaddingRight())
                            && !TextUtils.isEmpty(mEditSearch.getText()))
                    {
                        if (mStationListFrame.getVisibility() != View.GONE)
                        {
                            mStationListFrame.setVisibility(View.GONE);
                        }
                        
                        // Clearing fires the text watcher, which queues a hide and removes the
                        // clear icon.
                        mEditSearch.setText("");
                        // 临时禁用输入类型，使本次触摸不弹出软键盘
                        int cacheInputType = mEditSearch.getInputType();
                        mEditSearch.setInputType(InputType.TYPE_NULL);
                        // With input type TYPE_NULL the field still processes the up event for its
                        // own state but does not raise the keyboard. The saved type is restored
                        // right after.
                        mEditSearch.onTouchEvent(event);
                        mEditSearch.setInputType(cacheInputType);
                        
                        // Returning true keeps the field from processing this up event a second
                        // time.
                        return true;
                    }
                    
                    break;
            }
            return false;
        }
    };
    
    private TextWatcher txtSearch_TextChanged = new TextWatcher()
    {
        // Tracks whether the icons show the empty state, so the drawables are swapped only when
        // the text crosses between empty and non-empty, not on every keystroke. It starts true,
        // assuming the field begins empty.
        private boolean isnull = true;
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            Log.d(TAG, "beforeTextChanged:" + s.toString());
        }
        
        // 文本框内容改变时，显示/隐藏搜索结果列表
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Every change queues a message: any text shows the frame and reloads results, and
            // empty text hides it.
            if (!TextUtils.isEmpty(s))
            {
                mPopupHandler.sendEmptyMessage(MSG_SHOW_POP);
            }
            else
            {
                mPopupHandler.sendEmptyMessage(MSG_SHOW_HIDE);
            }
            Log.d(TAG, "onTextChanged:" + s.toString());
        }
        
        // 根据文本框内容是否为空，进行对应的处理操作
        public void afterTextChanged(Editable s)
        {
            Log.d(TAG, "afterTextChanged:" + s.toString());
            
            if (TextUtils.isEmpty(s))
            {
                if (!isnull)
                {
                    mEditSearch.setCompoundDrawablesWithIntrinsicBounds(mIconSearch,
                            null,
                            null,
                            null);
                    isnull = true;
                }
            }
            else
            {
                if (isnull)
                {
                    mEditSearch.setCompoundDrawablesWithIntrinsicBounds(mIconSearch,
                            null,
                            mIconTextClear,
                            null);
                    isnull = false;
                }
            }
        }
    };
    
    // 点击键盘搜索按钮
    private TextView.OnEditorActionListener txtSearch_editor = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Fires for the IME search action or an enter key event, and only with non-empty text.
            // The event is null for plain IME actions, hence the null check.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    && !TextUtils.isEmpty(mEditSearch.getText()))
            {
                hideSoftInput();
                // Relies on createListFragment having run, since mSearchResFragment starts null.
                mSearchResFragment.searchStation(mEditSearch.getText().toString());
                Log.i(TAG,
                        String.format("begin search %s...",
                                mEditSearch.getText().toString()));
                saveHistory(mEditSearch.getText().toString());
                // Returning true marks the action as handled, so the IME does not apply its
                // default.
                return true;
            }
            
            return false;
        }
    };
    
    /**
     * Skips when the service lookup failed or the field cannot take focus. HIDE_NOT_ALWAYS leaves
     * the keyboard up if it was shown explicitly; the field then drops its focus.
     */
    public void hideSoftInput()
    {
        if (mInputMgr != null && mEditSearch.isFocusable())
        {
            mInputMgr.hideSoftInputFromWindow(mEditSearch.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            mEditSearch.clearFocus();
        }
    }

    public void setOnSearchBehaviorListener(OnSearchBehaviorListener l)
    {
        mSearchBehaviorListener = l;
    }
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * this object. It is public, so outside code can queue the same messages.
     */
    public Handler mPopupHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SHOW_POP:
                    if (mStationListFrame.getVisibility() != View.VISIBLE)
                    {
                        mStationListFrame.setVisibility(View.VISIBLE);
                    }
                    
                    // Each show request also calls defaultLoad on the result fragment, even when
                    // the frame was already visible.
                    mSearchResFragment.defaultLoad();
                    break;
                    
                case MSG_SHOW_HIDE:
                    if (mStationListFrame.getVisibility() != View.GONE)
                    {
                        mStationListFrame.setVisibility(View.GONE);
                    }
                    break;
                    
                case MSG_UPDATE_DATA:
                    // Reposts the Runnable carried by the message onto this handler.
                    post(msg.getCallback());
                    break;
            }
        }
    };
}
