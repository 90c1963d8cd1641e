/*
 * Shows one car passed in through intent extras and lets a logged-in user book it, or explains why
 * booking is blocked. onCreate binds the views, fills them from the extras, then init checks login
 * and starts two server queries: one for the user's active order and one for the car and user
 * status. All four requests share the Response handler, which splits the header code into a
 * request id and a result code and sends each reply to its own method. Those methods toggle
 * between the booking buttons and a refusal text with one action button. The activity observes the
 * account manager, so a login or logout reruns init.
 */
package com.evnera.cabs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.CarBean;
import com.evnera.cabs.data.ServiceInfo;
import com.evnera.cabs.data.User;
import com.evnera.cabs.data.UserErrorState;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.bussinessmodule.PreviewCarNetwork;
import com.evnera.cabs.http.asyn.bussinessmodule.QueryActivedRcorderid;
import com.evnera.cabs.http.asyn.bussinessmodule.QueryCarDetails;
import com.evnera.cabs.http.asyn.bussinessmodule.QueryRcorderDetails;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Registered as an Observer of the account manager in onCreate and removed in onDestroy, so update
 * only fires while the activity exists.
 */
public class CarDetailActivity extends AppCompatActivity implements View.OnClickListener, Observer {
    private TextView mTitleText;
    private ImageButton mBtnBack;
    private ImageView mCarImage;
    private TextView mCarPlateText;
    private TextView mMilesRestText;
    private TextView mStaNameText;
    private TextView mBrandsText;
    private TextView mPriceText;
    private TextView mMaxiumDailyText;
    /**
     * Starts as a zero-length array, so the toArray call in carDetails allocates a new array sized
     * to the service list.
     */
    private ServiceInfo[] serviceInfos = new ServiceInfo[] {};

    /**
     * Booking area holding the cancel and book buttons; it is shown or hidden as a whole opposite
     * the refusal text and disableBtn.
     */
    private LinearLayout answer_container;
    private Button cancelBtn;
    private Button previewBtn;
    private TextView refuseText;
    private Button disableBtn;

    /**
     * Built from intent extras in getFromBundle, then replaced by the server's copy in carDetails;
     * the book click reads its id.
     */
    private CarBean car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        // The observer is added before the views are bound. Any account change after this point
        // calls init, which needs those views.
        SystemRuntime.getInstance.getAccountManager().addObserver(this);
        // Views must be bound before bundCarData and init write into them, and car must be built
        // before init calls queryState with its id.
        setup();

        getFromBundle();

        bundCarData(car);

        init();
    }

    private void setup() {
        mBtnBack = (ImageButton) findViewById(R.id.back_btn);
        mBtnBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.title_value_text);
        mTitleText.setText(R.string.preview_book);

        mCarImage = (ImageView) findViewById(R.id.car_image);
        mCarPlateText = (TextView) findViewById(R.id.text_car_plate);
        mMilesRestText = (TextView) findViewById(R.id.text_miles_rest);
        mStaNameText = (TextView) findViewById(R.id.text_station_name);
        mBrandsText = (TextView) findViewById(R.id.brands_text);
        mPriceText = (TextView) findViewById(R.id.price_text);
        mMaxiumDailyText = (TextView) findViewById(R.id.maxium_daily_text);

        loadDisableUI();

        loadAnswerUi();
    }

    /**
     * Without a user, the refusal area offers a login button. With a user, booking is shown at
     * once and the two server queries may hide it again. Each later call repeats this.
     */
    private void init() {
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (user == null) {
            changeEnableRental(false);
            setDisableUI(getResources().getString(R.string.msg_need_login), getResources().getString(R.string.login), toLogin());
        } else {
            changeEnableRental(true);
            // The two requests run on their own and can return in either order. Each reply that
            // blocks booking calls setDisableUI, and the last one to arrive sets the text and
            // button that stay.
            queryState(user.getUserId(), user.getToken());
        }
    }

    private void queryState(String userid, String token) {
        // Each request gets a new Response. Replies are told apart by the id in the header code,
        // not by which handler object receives them.
        new QueryActivedRcorderid(this).query(userid, token, new Response());
        new QueryCarDetails(this).query(userid, token, car.getId(), new Response());
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden group keeps its space in the layout.
     */
    private void changeEnableRental(boolean enable) {
        if (enable) {
            answer_container.setVisibility(View.VISIBLE);

            refuseText.setVisibility(View.INVISIBLE);
            disableBtn.setVisibility(View.INVISIBLE);
        } else {
            answer_container.setVisibility(View.INVISIBLE);

            refuseText.setVisibility(View.VISIBLE);
            disableBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only fills the refusal text and button. It is visible only after changeEnableRental(false).
     * A later call replaces the click listener.
     */
    private void setDisableUI(String reason, String text, View.OnClickListener listener) {
        refuseText.setText(reason);
        disableBtn.setText(text);
        disableBtn.setOnClickListener(listener);
    }

    private void loadDisableUI() {
        refuseText = (TextView) findViewById(R.id.refuse_text);
        disableBtn = (Button) findViewById(R.id.btn_disableRental);
    }

    private void loadAnswerUi() {
        answer_container = (LinearLayout) findViewById(R.id.answer_container);

        cancelBtn = (Button) findViewById(R.id.btn_cancle);
        cancelBtn.setOnClickListener(this);
        previewBtn = (Button) findViewById(R.id.btn_previewbook);
        previewBtn.setOnClickListener(this);
    }

    /**
     * Reads the car's fields from the extras by key. With no extras, car stays null.
     */
    private void getFromBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            car = new CarBean();

            car.setId(bundle.getString("carId"));
            car.setLicencePlateNum(bundle.getString("plateNum"));
            car.setMilesRange(bundle.getDouble("milesRest"));
            car.setStationName(bundle.getString("stationName"));
            car.setCarBrand(bundle.getString("carBrand"));
            car.setCarModel(bundle.getString("carModel"));
            car.setPricePerHour(bundle.getDouble("price"));
            car.setMaxFeeOneDay(bundle.getDouble("maximumDaily"));
        }
    }

    private void bundCarData(CarBean car) {
        // A fallback image is set only when the photo string is null or empty. Nothing here loads
        // a non-empty photo.
        if (car.getCarPhoto() == null || car.getCarPhoto().length() == 0) {
            mCarImage.setImageResource(R.mipmap.iev5);
        }

        mCarPlateText.setText(car.getLicencePlateNum());
        // Two decimal places using the default locale, with a unit suffix. For example, a range of
        // 123.456 displays as 123.46 followed by the unit.
        mMilesRestText.setText(String.format("%.2f公里", car.getMilesRange()));
        mStaNameText.setText(car.getStationName());
        // Brand and model are joined with no separator. A null value is printed as the text null.
        mBrandsText.setText(String.format("%s%s", car.getCarBrand(), car.getCarModel()));
        mPriceText.setText(String.format("%.2f元/小时", car.getPricePerHour()));
        mMaxiumDailyText.setText(String.format("%.2f元", car.getMaxFeeOneDay()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the addObserver in onCreate, so the account manager stops calling update on a
        // destroyed activity.
        SystemRuntime.getInstance.getAccountManager().deleteObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            // Cancel does the same as back and closes the screen without contacting the server.
            case R.id.btn_cancle:
                finish();
                break;

            case R.id.btn_previewbook:
            {
                // With no logged-in user, the request is still sent with an empty id and token.
                String usrid = "";
                String usrtoken = "";
                User ownerUser = SystemRuntime.getInstance.getAccountManager().getUser();
                if (ownerUser != null) {
                    usrid = ownerUser.getUserId();
                    usrtoken = ownerUser.getToken();
                }

                String carid = car.getId();
                // If no last location is known, latitude and longitude stay 0 and are sent as 0.
                double lat = 0;
                double lng = 0;
                AMapLocation usrLoc = SystemRuntime.getInstance.getLastLocation();
                if (usrLoc != null) {
                    lat = usrLoc.getLatitude();
                    lng = usrLoc.getLongitude();
                }

                // Longitude is passed before latitude. The reply arrives in previewCar through the
                // shared Response.
                new PreviewCarNetwork(this).query(usrid, usrtoken, carid, null, 0, lng, lat, new Response());
                break;
            }

            default:break;
        }
    }

    /**
     * On success, booking is hidden at once and a second request fetches the order's details.
     * rcorderDetail then chooses the message. Any other result code is ignored and the booking
     * area stays as init left it.
     */
    private void activedRcorder(int code, String info, JSONObject body) {
        switch(code) {
            case BaseResponse.SUCCESS: {
                String rcorderid = body.optString("rcorderid");
                User user = SystemRuntime.getInstance.getAccountManager().getUser();
                changeEnableRental(false);
                // Reads the current user again from the account manager rather than using the
                // values init was given.
                new QueryRcorderDetails(this).query(user.getUserId(), user.getToken(), rcorderid, 0L, new Response());
                break;
            }
            default:break;
        }
    }

    /**
     * A non-success reply shows the server's info text as a toast and leaves the booking area
     * unchanged.
     */
    private void rcorderDetail(int code, String info, JSONObject body) {
        switch(code) {
            case BaseResponse.SUCCESS: {
                int ordertype = body.optInt("ordertype");
                rcorderState(ordertype);
                break;
            }
            default: {
                Toast.makeText(this, info, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Order types 0, 1 and 2 each set a message and a button that opens the order view through
     * toState. Any other type leaves the refusal text as it was, though activedRcorder has already
     * hidden booking.
     */
    private void rcorderState(int ordertype) {
        switch(ordertype) {
            case 0: {
                setDisableUI("尊敬的用户，您已有正在预约中的订单。", "查看", toState());
                break;
            }

            case 1: {
                setDisableUI("尊敬的用户，您已有使用中的车辆。", "查看", toState());
                break;
            }

            case 2: {
                setDisableUI("尊敬的用户，您有已完成，未结算的订单。", "结算", toState());
                break;
            }

            default:
                break;
        }
    }

    /**
     * On success the screen closes and the preview_car_success event is posted about 100 ms later
     * on the current thread's looper. On failure the server's message is shown and the user stays
     * on this screen.
     */
    private void previewCar(int code, String info, JSONObject body) {
        switch(code) {
            case BaseResponse.SUCCESS: {
                Toast.makeText(this, "预约成功!", Toast.LENGTH_LONG).show();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("", "preview_car_success");
                    }
                }, 100L);
                // finish() is called right after the delayed post is scheduled, so the event is
                // delivered after this activity has begun closing.
                finish();
                break;
            }
            default: {
                Toast.makeText(this, info, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Replaces car with the server's copy but does not call bundCarData again, so the views keep
     * the values from the extras. Only the server copy's state and id are used afterwards.
     */
    private void carDetails(int code, String info, JSONObject body) {
        switch(code) {
            case BaseResponse.SUCCESS: {
                JSONObject carInfo = body.optJSONObject("carinfo");
                JSONArray serinfo = body.optJSONArray("serviceinfo");
                JSONObject usrErrorState = body.optJSONObject("usererrorstatus");

                car = CarBean.create(carInfo);

                List<ServiceInfo> serInfoList = new ArrayList<ServiceInfo>();
                for(int i = 0; i < serinfo.length(); ++i) {
                    serInfoList.add(ServiceInfo.create(serinfo.optJSONObject(i)));
                }
                // Reuses the field as the toArray target. Because it has zero length, toArray
                // returns a fresh array holding every parsed ServiceInfo.
                serviceInfos = serInfoList.toArray(serviceInfos);

                if (usrErrorState != null) {
                    UserErrorState state = UserErrorState.create(usrErrorState);
                    // The value -1 in all five fields means no user problem. Any other value in
                    // any field hides booking, and userErrorState picks the message.
                    if (state.getLockstate() != -1 || state.getIdentityauthority() != -1 || state.getDepositstate() != -1
                            || state.getOrderstate() != -1 || state.getTrafficoffence() != -1) {
                        changeEnableRental(false);
                        userErrorState(UserErrorState.create(usrErrorState));
                    }
                }

                // Runs after the user check, so a non-zero car state overwrites any user message
                // set just above. For example, lockstate 0 with car state 2 ends showing the
                // car-rented text.
                if (car.getState() != 0) {
                    changeEnableRental(false);
                    carState(car.getState());
                }

                break;
            }

            default:break;
        }
    }

    /**
     * Every state from 1 to 4 offers a button that only closes the screen through toMap. Other
     * values hide booking but leave the text unchanged.
     */
    private void carState(int carState) {
        switch(carState) {
            case 1: {
                setDisableUI("尊敬的用户，车辆已被他人预约，请您预约其它车辆。", "选择车辆", toMap());
                break;
            }

            case 2: {
                setDisableUI("尊敬的用户，车辆已被租出，请您预约其它车辆。", "选择车辆", toMap());
                break;
            }

            case 3: {
                setDisableUI("尊敬的用户，车辆正在维修无法预约，请您预约其它车辆。", "选择车辆", toMap());
                break;
            }

            case 4: {
                setDisableUI("尊敬的用户，车辆已停止运营，请您预约其它车辆。", "选择车辆", toMap());
                break;
            }

            default:break;
        }
    }

    /**
     * Checked in a fixed order: identity first, then deposit, lock, order and traffic. Only the
     * first matching value sets the text. For example, identityauthority 1 with depositstate 0
     * shows only the review-pending message.
     */
    private void userErrorState(UserErrorState state) {
        if (state.getIdentityauthority() == 0) {
            setDisableUI("尊敬的用户，您尚未提交有效的证件信息，请您上传正确的证件信息，等待服务人员审核。", "实名认证", toVerify());
        } else if (state.getIdentityauthority() == 1) {
            setDisableUI("尊敬的用户，您提交的资料正在审核中，请您耐心等待服务人员审核通过后，再来预约车辆。", "退出", toMap());
        } else if (state.getIdentityauthority() == 2) {
            setDisableUI("尊敬的用户，您提交的资料未通过审核，请重新上传资料。", "实名认证", toVerify());
        } else if (state.getDepositstate() == 0) {
            setDisableUI("尊敬的用户，您尚未缴纳保证金，请缴纳保证金后重试。", "缴纳押金", toPay());
        } else if (state.getDepositstate() == 1) {
            setDisableUI("尊敬的用户，您保证金的余额不足，请补缴保证金差额后重试。", "缴纳押金", toPay());
        } else if (state.getLockstate() == 0) {
            setDisableUI("尊敬的用户，您的账户异常，已被暂时锁定，请稍后再试。", "退出", toMap());
        } else if (state.getLockstate() == 1) {
            setDisableUI("尊敬的用户，您的账户异常，已被长期锁定，请联系示例客服申诉。", "退出", toMap());
        } else if (state.getLockstate() == 2) {
            setDisableUI("尊敬的用户，服务正在维护，开发人员正在努力解决，请耐心等候。", "退出", toMap());
        } else if (state.getOrderstate() == 0) {
            setDisableUI("尊敬的用户，您已有正在预约中的订单。", "查看", toState());
        } else if (state.getOrderstate() == 1) {
            setDisableUI("尊敬的用户，您已有使用中的车辆。", "查看", toState());
        } else if (state.getOrderstate() == 2) {
            setDisableUI("尊敬的用户，您有已完成，未结算的订单。", "结算", toState());
        } else if (state.getOrderstate() == 3) {
            setDisableUI("尊敬的用户，您有未处理完的事故订单。", "查看", toState());
        } else if (state.getOrderstate() == 4) {
            setDisableUI("尊敬的用户，您有未处理完的故障订单。", "查看", toState());
        } else if (state.getTrafficoffence() == 0) {
            setDisableUI("尊敬的用户，您有违章信息。", "查看", toState());
        } else if (state.getTrafficoffence() == 1) {
            setDisableUI("尊敬的用户，您有违章信息。", "查看", toState());
        }
    }

    /**
     * Closes this screen and posts the look_order event on the current looper about 100 ms later,
     * after finish has been called.
     */
    private View.OnClickListener toState() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("", "look_order");
                    }
                }, 100L);
                finish();
            }
        };
    }

    /**
     * Only finishes this activity, returning to the screen that opened it.
     */
    private View.OnClickListener toMap() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Opens the login screen without finishing, so this activity stays behind it. The account
     * change then reaches update, which reruns init.
     */
    private View.OnClickListener toLogin() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener toVerify() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarDetailActivity.this, RegisterRealActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * Opens the payment screen, with an extra that asks for the deposit payment type.
     */
    private View.OnClickListener toPay() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarDetailActivity.this, PayActivity.class);
                intent.putExtra(PayActivity.INTENT_PAY_TYPE_KEY, PayActivity.INTENT_TYPE_DEPOSITE);
                startActivity(intent);
            }
        };
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called for any notification from the account manager. It rebuilds the login state and
        // repeats the server queries.
        init();
    }

    /**
     * A single handler type serves all four requests, and onSuccess dispatches on the id carried
     * in the reply's header code.
     */
    public class Response extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Both header and body come from optJSONObject. The body is passed on as is to the
            // chosen method, which reads it only on success.
            JSONObject header = response.optJSONObject("header");
            JSONObject body = response.optJSONObject("body");

            int code = header.optInt("code");
            String info = header.optString("info");
            // upper bits carry the request id, the lowest byte the result code
            int id = (code >> 8) & 0xffffff;
            code = code & 0xff;

            // An id that matches none of the four cases is dropped without any message.
            switch(id) {
                case 131841: {
                    carDetails(code, info, body);
                    break;
                }
                case 131842: {
                    previewCar(code, info, body);
                    break;
                }
                case 131844: {
                    activedRcorder(code, info, body);
                    break;
                }
                case 131845: {
                    rcorderDetail(code, info, body);
                    break;
                }
                default:break;
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Any transport or HTTP failure shows only the generic network-error toast, whichever
            // request failed, and the UI is otherwise left as it was.
            Toast.makeText(CarDetailActivity.this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
        }
    }
}
