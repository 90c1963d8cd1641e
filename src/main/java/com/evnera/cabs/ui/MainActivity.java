/*
 * Runs the rental app's main screen as one activity. It stacks eight pages in a single container
 * and shows one at a time, chosen by the bottom tabs and by the business status held in
 * SystemRuntime's business manager. It is wired to the rest of the app through tagged EventBus
 * events, an Observer on the account manager, and tasks added to UpdateWorkTimer: the user query
 * while someone is logged in, and the order query while an order exists. Replies to order commands
 * arrive in the inner Response handler, which splits the header code, updates the business status
 * and switches pages, while order-poll results come back through onResponse and feed the status
 * pages. Pages must be created before they are looked up by index, and the timer starts at the end
 * of onCreate and stops in appExit.
 */
package com.evnera.cabs.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.evnera.cabs.AccountManager;
import com.evnera.cabs.QueryRcorderTask;
import com.evnera.cabs.QueryUserTask;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.UpdateWorkTimer;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.BussinessOrder;
import com.evnera.cabs.data.CabUsageOutline;
import com.evnera.cabs.data.RentCarUsageOrder;
import com.evnera.cabs.data.ReserverOrder;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.bussinessmodule.CancelPreviewCar;
import com.evnera.cabs.http.asyn.bussinessmodule.GetCarNetwork;
import com.evnera.cabs.http.asyn.bussinessmodule.QueryActivedRcorderid;
import com.evnera.cabs.listener.OnChangedFragmentListener;
import com.evnera.cabs.ui.dialog.AlertFragment;
import com.evnera.cabs.ui.fragment.CarBreakdownFragment;
import com.evnera.cabs.ui.fragment.DriveStatusFragment;
import com.evnera.cabs.ui.fragment.MineFragment;
import com.evnera.cabs.ui.fragment.NoneStatusFragment;
import com.evnera.cabs.ui.fragment.PreviewStatusFragment;
import com.evnera.cabs.ui.fragment.ScanFragment;
import com.evnera.cabs.ui.fragment.StationStateFragment;
import com.evnera.cabs.ui.fragment.TrafficAccidentFragment;
import com.evnera.cabs.ui.wedget.NavigatorTabs;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 车首页
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, QueryRcorderTask.OnResponseListener, Observer {

    /**
     * 底栏状态的索引
     */
    public static final int STATION_FRAGMENT = 0;
    /**
     * Tab indices handed to NavigatorTabs.changState by the navigation helpers and event handlers
     * below.
     */
    public static final int STATUS_FRAGMENT = 1;
    public static final int SCAN_FRAGMENT = 2;
    public static final int FUNNY_FRAGMENT = 3;
    public static final int ME_FRAGMENT = 4;

    private NavigatorTabs mNavigatorTabs;
    /**
     * The page currently shown. changeFragment hides it before showing the next one, and the
     * cancel reply and logout code compare it by identity with the order pages.
     */
    private Fragment mCurrentFragment = null;
    /**
     * Holds the eight pages in creation order. identifyFragment reads them back by fixed index, so
     * both methods must keep the same order: 0 station, 1 idle, 2 reservation, 3 billing, 4
     * accident, 5 breakdown, 6 scan, 7 mine.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    //站点地图
    private StationStateFragment mStationStateFragment;
    //空闲
    private NoneStatusFragment mNoneStatusFragment;
    //预约保有中
    private PreviewStatusFragment mPreviewStatusFragment;
    //计费阶段
    private DriveStatusFragment mDriveStatusFragment;
    //事故发生中
    private TrafficAccidentFragment mtrafficAccidentFragment;
    //故障发生
    private CarBreakdownFragment mCarBreakDownFragment;
    //扫码开门
    private ScanFragment mScanFragment;
    //我的（用户信息）
    private MineFragment mMineFragment;

    /**
     * Added to the work timer only when a user is logged in, either at onCreate or on the login
     * event.
     */
    private QueryUserTask mQueryUserTask = null;
    /**
     * Non-null only while an active order is being polled. Response creates it when a reply brings
     * an rcorderid. It is removed from the timer and cleared when payment succeeds, when a
     * reservation is cancelled from the reservation page, or when the user logs out.
     */
    private QueryRcorderTask mQueryRcorderTask = null;

    /**
     * Shared scheduler for the query tasks; other classes reach it through getMainWorktimer.
     */
    private UpdateWorkTimer mMainWorktimer;

    /**
     * true时非运行时界面，收到异地登录通知不提示
     */
    public boolean inBackground = false;

    /**
     * Created on the first remote-login event and reused afterwards; later events dismiss and
     * reshow this same dialog.
     */
    private AlertFragment mOtherLoginFragment;
    /**
     * Set to GONE only when the scan page is chosen, and put back to INVISIBLE on the next tab
     * click, so its space is dropped just for that page.
     */
    private View marginView;
    /**
     * Time of the last Back press in milliseconds. Starting at 1 puts the first press far more
     * than two seconds later, so that press shows the hint instead of exiting.
     */
    private long mExitTime = 1;

    /**
     * Re-runs the order query whenever the destination is one of the four order-state pages and a
     * user is logged in, so those pages show fresh data as they open.
     */
    private OnChangedFragmentListener mFragmentChanged = new OnChangedFragmentListener() {
        @Override
        public void onChanged(Fragment src, Fragment dst) {
            if (dst == mPreviewStatusFragment || dst == mDriveStatusFragment
                    || dst == mCarBreakDownFragment || dst == mtrafficAccidentFragment) {
                User user = SystemRuntime.getInstance.getAccountManager().getUser();
                if (null != user)
                    mQueryRcorderTask.queryRcorder();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are all made anew below, so saved ones are not restored under them.
        super.onCreate(null);

        EventBus.getDefault().register(this);

        mMainWorktimer = new UpdateWorkTimer(1);

        mQueryUserTask = new QueryUserTask(this);

        setContentView(R.layout.activity_rental_main);

        marginView = findViewById(R.id.marginView);

        // fragments is a new, empty list on every new instance, so this builds the pages here;
        // identifyFragment right after depends on them existing.
        if (savedInstanceState == null || fragments.size() == 0) {
            createFragments();
        }

        identifyFragment();

        mNavigatorTabs = new NavigatorTabs(this);
        mNavigatorTabs.setOnClickListener(this);

        // Pairs with deleteObserver in appExit; from here on, update reacts to login and logout.
        SystemRuntime.getInstance.getAccountManager().addObserver(this);

        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        // Only a user whose verifystatus is 3 has the active order looked up. A successful reply
        // carrying an rcorderid starts the order poll in Response.
        if (user != null && user.getVerifystatus() == 3) {
            new QueryActivedRcorderid(this).query(user.getUserId(), user.getToken(), new Response());
        }

        // With no user, the idle page switches to its logged-out look and no user polling is
        // scheduled.
        if (user == null) {
            mNoneStatusFragment.updateLogout();
        } else {
            mMainWorktimer.add(mQueryUserTask);
        }

        // Started after the initial task is added; appExit stops it.
        mMainWorktimer.start();

    }

    private void createFragments() {
        // Adds every page in one transaction and hides all but the station map. The map therefore
        // shows first, and mCurrentFragment starts out pointing at it.
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();

        //站点地图
        Fragment stationFragment = new StationStateFragment();
        fragments.add(stationFragment);
        ft.add(R.id.frag_container, stationFragment);
        mCurrentFragment = stationFragment;

        //空闲
        Fragment noneFragment = new NoneStatusFragment();
        fragments.add(noneFragment);
        ft.add(R.id.frag_container, noneFragment);
        ft.hide(noneFragment);

        //预约保有
        Fragment reviewFragment = new PreviewStatusFragment();
        fragments.add(reviewFragment);
        ft.add(R.id.frag_container, reviewFragment);
        ft.hide(reviewFragment);

        //计费
        Fragment driveFragment = new DriveStatusFragment();
        fragments.add(driveFragment);
        ft.add(R.id.frag_container, driveFragment);
        ft.hide(driveFragment);

        //事故保有
        Fragment accidentFragment = new TrafficAccidentFragment();
        fragments.add(accidentFragment);
        ft.add(R.id.frag_container, accidentFragment);
        ft.hide(accidentFragment);

        //故障保有
        Fragment breakdownFragment = new CarBreakdownFragment();
        fragments.add(breakdownFragment);
        ft.add(R.id.frag_container, breakdownFragment);
        ft.hide(breakdownFragment);

        //扫码开门
        Fragment scanFragment = new ScanFragment();
        fragments.add(scanFragment);
        ft.add(R.id.frag_container, scanFragment);
        ft.hide(scanFragment);

        //我的（用户信息）
        Fragment mineFragment = new MineFragment();
        fragments.add(mineFragment);
        ft.add(R.id.frag_container, mineFragment);
        ft.hide(mineFragment);

        ft.commit();
    }

    /**
     * Each cast must match the position used in createFragments; a reorder there makes these casts
     * throw ClassCastException.
     */
    private void identifyFragment() {
        mStationStateFragment = (StationStateFragment) fragments.get(0);
        mScanFragment = (ScanFragment) fragments.get(6);
        mNoneStatusFragment = (NoneStatusFragment) fragments.get(1);
        mPreviewStatusFragment = (PreviewStatusFragment) fragments.get(2);
        mDriveStatusFragment = (DriveStatusFragment) fragments.get(3);
        mtrafficAccidentFragment = (TrafficAccidentFragment) fragments.get(4);
        mCarBreakDownFragment = (CarBreakdownFragment) fragments.get(5);
        mMineFragment = (MineFragment) fragments.get(7);
    }

    /**
     * Hides the current page and shows the target in a single transaction. Pages are only hidden,
     * never removed, so each one keeps its state between switches.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        if (mCurrentFragment != null)
            ft.hide(mCurrentFragment);
        ft.show(fragment);

        mCurrentFragment = fragment;
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Any tab click restores the margin that the scan page hides.
        if (marginView.getVisibility() == View.GONE) {
            marginView.setVisibility(View.INVISIBLE);
        }
        switch (v.getId()) {
            //站点和地图的切换
            case R.id.stations_in_map_btn:
                changeFragment(mStationStateFragment);
                break;
            //用车阶段的切换
            case R.id.rental_status_btn:
                // The business status picks the page. 0 and 5 go to the idle page, which also gets
                // its logged-out look when there is no user. 1 shows the reservation page, 2
                // billing, 3 breakdown and 4 accident. Any other value leaves the current page in
                // place.
                switch (SystemRuntime.getInstance.getBussinessManager().getStatus()) {
                    case 0:
                    case 5:
                        changeFragment(mNoneStatusFragment);
                        if (SystemRuntime.getInstance.getAccountManager().getUser() == null)
                            mNoneStatusFragment.updateLogout();
                        break;
                    case 1:
                        changeFragment(mPreviewStatusFragment);
                        break;
                    case 2:
                        changeFragment(mDriveStatusFragment);
                        break;
                    case 3:
                        changeFragment(mCarBreakDownFragment);
                        break;
                    case 4:
                        changeFragment(mtrafficAccidentFragment);
                        break;
                }
                break;
            //扫码开门
            case R.id.scan_btn:
                marginView.setVisibility(View.GONE);
                changeFragment(mScanFragment);
                break;
            //长租申请
            case R.id.funnys_btn:
                // Long-term rental opens a separate web activity rather than switching pages, so
                // mCurrentFragment is left unchanged.
                Intent intent = new Intent(this, WebLoadActivity.class);
                String title = getResources().getString(R.string.request_long_term_rental);
                intent.putExtra(Constants.INTENT_WEB_TITLE_KEY, title);
                intent.putExtra(Constants.INTENT_WEB_WEBVIEW_KEY, "http://web.rental.example/webapp/long-rent-intro.htm");
                startActivity(intent);
                break;
            //个人中心
            case R.id.me_center_btn:
                changeFragment(mMineFragment);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        inBackground = false;
        // The JPush lifecycle calls are paired across onResume and onPause, together with the
        // inBackground flag.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        inBackground = true;
        JPushInterface.onPause(this);
    }

    /**
     * 返回地图
     */
    public void returnMap() {
        mNavigatorTabs.changState(STATION_FRAGMENT);
    }

    /**
     * 预约保有成功
     */
    public void onPreviewCarSuccess() {
        // Status 1 is set even when no user is logged in. With a user, the active-order lookup
        // starts the poll that fills the reservation page, and the status tab is selected.
        SystemRuntime.getInstance.getBussinessManager().setStatus(1);
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (null != user) {
            new QueryActivedRcorderid(this).query(user.getUserId(), user.getToken(), new Response());
            mNavigatorTabs.changState(STATUS_FRAGMENT);
        }

    }

    /**
     * 取消预保有
     *
     * @param rsvOrder
     */
    public void canclePreviewCar(ReserverOrder rsvOrder) {

        // Without a logged-in user nothing is sent. The reply goes to Response, which moves to the
        // idle page only if the reservation page is the one showing.
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (null != user) {
            new CancelPreviewCar(this).query(user.getUserId(), user.getToken(), rsvOrder.getRcorderid(), new Response());
        }
    }

    /**
     * 使用扫一扫开门
     */
    public void scanCode() {
        mNavigatorTabs.changState(SCAN_FRAGMENT);
    }

    /**
     * 获取车辆
     *
     * @param rcorderid 订单id
     * @param skid      车辆id
     */
    public void getCar(String rcorderid, String skid) {
        // Moves to the map before the request is sent; a successful reply in Response selects the
        // status tab.
        mNavigatorTabs.changState(STATION_FRAGMENT);
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        new GetCarNetwork(this).query(user.getUserId(), user.getToken(), rcorderid, skid, new Response());

    }

    /**
     * 归还车辆
     *
     * @param rcorderid 订单id
     */
    public void returnCar(String rcorderid) {
        mNavigatorTabs.changState(STATION_FRAGMENT);

        // The business manager sends the return request, and its reply is handled by this
        // activity's Response like the other order commands.
        SystemRuntime.getInstance.getBussinessManager().returnCar(rcorderid, new Response());
    }

    /**
     * EventBus完成，event的消息 定位信息接收（不做处理）
     *
     * @param aMapLocation
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "receive_gps")
    public void recieve(AMapLocation aMapLocation) {

    }

    /**
     * EventBus完成，event的消息 预约成功接受处理
     *
     * @param info
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "preview_car_success")
    public void recievePreviewCarSuccess(String info) {
        // Runs on the main thread because of ThreadMode.MAIN, so the status change and tab switch
        // in onPreviewCarSuccess touch the UI safely from the event.
        onPreviewCarSuccess();
    }

    /**
     * EventBus完成，event的消息 支付订单成功接受处理
     *
     * @param info
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "bussiness_pay_success")
    public void recievePayForRentSuccess(String info) {
        // After payment the order is over. Status returns to 0, the idle page refreshes, and the
        // order poll is stopped so it no longer queries a finished order.
        SystemRuntime.getInstance.getBussinessManager().setStatus(0);
        mNoneStatusFragment.updateNet();

        if (mQueryRcorderTask != null) {
            mMainWorktimer.remove(mQueryRcorderTask);
            mQueryRcorderTask = null;
        }
    }

    /**
     * EventBus完成，event的消息 异地登录接受处理
     *
     * @param info
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "other_login")
    public void receivewOtherLogin(String info) {
        // Shown only while the activity is in the foreground, as tracked by onResume and onPause.
        if (!inBackground) {
            if (mOtherLoginFragment == null) {
                mOtherLoginFragment = AlertFragment.newInstance(getResources().getString(R.string.msg_other_login), "重新登录");
                // The right button forgets the remembered user and opens LoginActivity; this
                // activity itself is not finished here.
                mOtherLoginFragment.setRightClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SystemRuntime.getInstance.getAccountManager().setUserRemember("", false);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        MainActivity.this.startActivity(intent);
                    }
                });

            } else {
                // Dismissing before show keeps the reused dialog from being shown twice when
                // remote-login events repeat.
                mOtherLoginFragment.dismiss();
            }
            FragmentManager fm = getSupportFragmentManager();
            mOtherLoginFragment.show(fm, "other_login_dialog");
        }
    }

    /**
     * EventBus完成，event的消息 点击查看订单接受处理
     *
     * @param info
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "look_order")
    public void receivewFromCarDetail(String info) {
        mNavigatorTabs.changState(STATUS_FRAGMENT);
    }

    /**
     * EventBus完成，event的消息 成功登录接受处理
     *
     * @param event
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "login_sucess")
    public void receivewLogineSuccess(String event) {
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (user != null) {
            // Starts user polling once login succeeds, matching what onCreate does for a user who
            // is already logged in.
            mMainWorktimer.add(mQueryUserTask);

            mNoneStatusFragment.updateNet();

            //使用md5加密-绑定用户解绑定用
            Set<String> tagSet = new HashSet<>();
            // The tag is derived from the current token, so a new login yields a new tag; update
            // replaces the tags with an empty set on logout.
            tagSet.add(Utils.stringToMD5(user.getToken()));
            JPushInterface.setTags(MainActivity.this, tagSet, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });

//          说用户是认证了的
            if (user.getVerifystatus() == 3) {
                new QueryActivedRcorderid(this).query(user.getUserId(), user.getToken(), new Response());
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Teardown is shared with the double-Back exit in onKeyDown.
        appExit();
    }


    /**
     * 获取主线程工作计划
     *
     * @return
     */
    public UpdateWorkTimer getMainWorktimer() {
        return mMainWorktimer;
    }

    /**
     * 异步请求响应对象
     */
    class Response extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONObject header = response.optJSONObject("header");
            int code = header.optInt("code");
            header.optString("info");

            // 高位为方法号，低8位为结果码
            int mothedno = (code >> 8) & 0xffffff;
            code &= 0xff;

            // Each branch keys on the method number, then compares the result code with
            // BaseResponse.SUCCESS; method numbers not listed are ignored.
            switch (mothedno) {
                case 131844:
                    if (code == BaseResponse.SUCCESS) {
                        JSONObject body = response.optJSONObject("body");
                        String rcorderid = body.optString("rcorderid");

                        // Only one order poll exists at a time. A repeated reply while a poll is
                        // running does not replace it, even if its rcorderid differs. The first
                        // query runs at once rather than waiting for the timer.
                        if (mQueryRcorderTask == null) {
                            mQueryRcorderTask = new QueryRcorderTask(MainActivity.this, rcorderid, MainActivity.this);
                            mQueryRcorderTask.queryRcorder();
                            mMainWorktimer.add(mQueryRcorderTask);
                        }
                    }
                    break;
                case 131843:
                    if (code == BaseResponse.SUCCESS) {
                        // Status is reset to 0 before the page check, so it becomes idle even when
                        // another page is showing and only the error toast appears.
                        SystemRuntime.getInstance.getBussinessManager().setStatus(0);
                        if (mCurrentFragment != mPreviewStatusFragment) {
                            Toast.makeText(MainActivity.this, "系统错误！", Toast.LENGTH_LONG).show();
                        } else {
                            changeFragment(mNoneStatusFragment);
                            Toast.makeText(MainActivity.this, "取消订单成功！", Toast.LENGTH_LONG).show();
                            // Clears the reservation page with null and then stops the poll. If no
                            // poll exists, the status and page change have already happened and
                            // only an error toast is added.
                            mPreviewStatusFragment.updateNet(null);

                            if (mQueryRcorderTask == null) {
                                Toast.makeText(MainActivity.this, "系统错误！", Toast.LENGTH_LONG).show();
                                break;
                            }

                            mMainWorktimer.remove(mQueryRcorderTask);
                            mQueryRcorderTask = null;
                        }


                    } else {
                        Toast.makeText(MainActivity.this, "取消订单命令执行失败。", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 131846:
                    if (code == BaseResponse.SUCCESS) {

                        // Status 2 maps to the billing page. The poll is refreshed right away and
                        // the status tab selected, so that page shows the trip just started;
                        // without a poll, the status still changes but the tab is not switched.
                        SystemRuntime.getInstance.getBussinessManager().setStatus(2);

                        Toast.makeText(MainActivity.this, "车辆认取成功，请小心驾驶，注意行程安全！", Toast.LENGTH_LONG).show();
                        if (mQueryRcorderTask == null) {
                            Toast.makeText(MainActivity.this, "系统错误！", Toast.LENGTH_LONG).show();
                            break;
                        }
                        mQueryRcorderTask.queryRcorder();
                        mNavigatorTabs.changState(STATUS_FRAGMENT);
                    } else {
                        Toast.makeText(MainActivity.this, "取车命令执行失败。", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 131847:
                    if (code == BaseResponse.SUCCESS) {
                        JSONObject body = response.optJSONObject("body");
                        String rcorderid = body.optString("rcorderid");

                        // Status 5 maps to the idle page in onClick. The rcorderid from the reply
                        // is handed to PayActivity, and a later bussiness_pay_success event resets
                        // the status to 0 and stops polling.
                        SystemRuntime.getInstance.getBussinessManager().setStatus(5);
                        if (mQueryRcorderTask != null)
                            mQueryRcorderTask.queryRcorder();
                        Intent intent = new Intent(MainActivity.this, PayActivity.class);
                        intent.putExtra(PayActivity.INTENT_PAY_TYPE_KEY, PayActivity.INTENT_TYPE_BUSSINESS);
                        intent.putExtra(PayActivity.INTENT_PAY_RCORDERID_KEY, rcorderid);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "还车命令执行失败。", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            // Every failed request handled here gets the same toast, and the status and pages are
            // left as they were.
            Toast.makeText(MainActivity.this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 注册观察的用户信息改变后，更新相关控件状态或值
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only account changes are handled; the mine page refreshes on any such change, whether
        // the user logged in or out.
        if (observable instanceof AccountManager) {
            mMineFragment.updateNet();

            User user = SystemRuntime.getInstance.getAccountManager().getUser();
            // On logout all order state is dropped: push tags are cleared, polling stops, the
            // status resets to 0, and if an order page is showing, the idle page replaces it.
            if (user == null) {
                mNoneStatusFragment.updateLogout();

                Set<String> tagSet = new HashSet<String>();
                //解绑定用户
                JPushInterface.setTags(MainActivity.this, tagSet, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {

                    }
                });

                if (mQueryRcorderTask != null) {
                    mMainWorktimer.remove(mQueryRcorderTask);
                    mQueryRcorderTask = null;
                }

                if (SystemRuntime.getInstance.getBussinessManager().getStatus() != 0) {
                    SystemRuntime.getInstance.getBussinessManager().setStatus(0);

                    if (mCurrentFragment == mPreviewStatusFragment
                            || mCurrentFragment == mDriveStatusFragment
                            || mCurrentFragment == mCarBreakDownFragment
                            || mCurrentFragment == mtrafficAccidentFragment)
                        changeFragment(mNoneStatusFragment);
                }
            }
        }
    }

    /**
     * app退出的时候处理
     */
    private void appExit() {
        // Undoes the EventBus and observer registrations made in onCreate and stops the timer
        // before SystemRuntime is destroyed.
        EventBus.getDefault().unregister(this);

        mMainWorktimer.stop();

        SystemRuntime.getInstance.getAccountManager().deleteObserver(this);
        SystemRuntime.getInstance.destroy();
    }

    /**
     * 监听Back键：两秒内连按两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With mExitTime at 1, the first press finds a gap over 2000 ms, shows the hint
                // and records the time. A second press within 2000 ms takes the else branch and
                // exits the process. A press after more than 2000 ms starts the cycle again.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    if (mExitTime != 0) {
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    }
                    mExitTime = System.currentTimeMillis();
                } else {
                    mExitTime = 0;

                    appExit();
                    System.exit(0);
                }
                break;

            default:
                // Other keys keep the default handling, while Back is always consumed by returning
                // true.
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * 查询订单回调
     */
    @Override
    public void onResponse(BussinessOrder order, int buessinessType, Object responseOrder) {

        //费用概要时不刷新
        if (buessinessType != 2) {
            mNoneStatusFragment.updateNet();
        }

        // buessinessType selects which order class is expected. An object of the wrong class only
        // shows an error toast and leaves the status and pages unchanged.
        switch (buessinessType) {
            //查询订单——预约
            case 0:
                ReserverOrder reserveOrder = null;
                if (!(responseOrder instanceof ReserverOrder)) {
                    Toast.makeText(this, "系统错误！", Toast.LENGTH_LONG).show();
                    break;
                }
                reserveOrder = (ReserverOrder) responseOrder;

                // Only a jump from idle (0) is announced: the status becomes 1 and a toast fills
                // msg_reserveorder_state with the nickname and remaining time. If the status is
                // already set, the page is just refreshed.
                if (SystemRuntime.getInstance.getBussinessManager().getStatus() == 0) {
                    SystemRuntime.getInstance.getBussinessManager().setStatus(1);

                    User user = SystemRuntime.getInstance.getAccountManager().getUser();
                    // With no user, the break also skips the reservation page refresh below,
                    // although the status has already become 1.
                    if (user == null) {
                        Toast.makeText(this, "系统错误！", Toast.LENGTH_LONG).show();
                        break;
                    }
                    String textPattern = getResources().getString(R.string.msg_reserveorder_state);

                    String msg = String.format(textPattern, user.getNickname(), reserveOrder.getLefttime());

                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

                }
                mPreviewStatusFragment.updateNet(responseOrder);
                break;
            //查询订单——行程中
            case 1:
                RentCarUsageOrder usageOrder;
                if (!(responseOrder instanceof RentCarUsageOrder)) {
                    Toast.makeText(this, "系统错误！", Toast.LENGTH_LONG).show();
                    break;
                }
                usageOrder = (RentCarUsageOrder) responseOrder;

                // Same pattern for a trip in progress: idle becomes 2 and the toast reports
                // nickname, plate, usage time and cost. With no user, the billing page is not
                // refreshed.
                if (SystemRuntime.getInstance.getBussinessManager().getStatus() == 0) {
                    SystemRuntime.getInstance.getBussinessManager().setStatus(2);

                    User user = SystemRuntime.getInstance.getAccountManager().getUser();
                    if (user == null) {
                        Toast.makeText(this, "系统错误！", Toast.LENGTH_LONG).show();
                        break;
                    }
                    String textPattern = getResources().getString(R.string.msg_rentcarusage_state);

                    String msg = String.format(textPattern, user.getNickname(),
                            usageOrder.getLicenceplatenum(), usageOrder.getUsagecartime(),
                            usageOrder.getRentcost());

                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }

                mDriveStatusFragment.updateNet(usageOrder);
                break;
            //查询订单——获取历史费用
            case 2:
                CabUsageOutline outline = null;
                if (!(responseOrder instanceof CabUsageOutline)) {
                    Toast.makeText(this, "系统错误！", Toast.LENGTH_LONG).show();
                    break;
                }
                outline = (CabUsageOutline) responseOrder;

                // Cost outlines only feed the idle page's cost display and never change the
                // business status.
                mNoneStatusFragment.updateCost(outline);
                break;

        }
    }

}
