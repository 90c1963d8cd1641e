/*
 * Car information screen. It inflates the layout and looks up the back button, title, five star
 * images, review, electric, travel, brand and price text fields, the coupon and product rows, and
 * a RecyclerView. The activity is itself the click listener for the back button and both rows.
 * Back closes the screen, and row clicks are passed to a CarInfoClickListener.
 */
package com.evnera.cabs.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.ViewClickListener;

public class CarInfoUpperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives only the coupon and product row clicks forwarded by onClick; the views register the
     * activity itself, not this listener.
     */
    private ViewClickListener clickListener = new CarInfoClickListener(this);


    private ImageView backBtn;
    private TextView titleText;

    private LinearLayout container;

    private ImageView starZero;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;

    private TextView reviewScoreText;
    private TextView reviewCountText;
    private TextView electricText;
    private TextView restTravelText;
    private TextView brandsText;
    private TextView minutePriceText;
    private TextView kmPriceText;

    private RelativeLayout couponItem;
    private RelativeLayout productItem;

    private RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prepareLayout runs before super.onCreate, ahead of the AppCompatActivity setup.
        prepareLayout();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carinfoupper);

        // Must come after setContentView, because findViewById returns null before a layout is set
        // and the setOnClickListener calls would then throw.
        initViews(savedInstanceState);
        setupListeners();
    }


    private void prepareLayout() {

    }

    private void initViews(Bundle savedInstanceState) {
        backBtn = (ImageView)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_value_text);


        container = (LinearLayout)findViewById(R.id.carph_container);

        starZero = (ImageView)findViewById(R.id.img_starzero);
        starOne = (ImageView)findViewById(R.id.img_starone);
        starTwo = (ImageView)findViewById(R.id.img_startwo);
        starThree = (ImageView)findViewById(R.id.img_starthree);
        starFour = (ImageView)findViewById(R.id.img_starfour);

        reviewScoreText = (TextView) findViewById(R.id.tv_review_score);
        reviewCountText = (TextView) findViewById(R.id.tv_review_count);
        electricText = (TextView) findViewById(R.id.tv_electric);
        restTravelText = (TextView) findViewById(R.id.tv_rest_travel);
        brandsText = (TextView) findViewById(R.id.tv_brands);
        minutePriceText = (TextView) findViewById(R.id.tv_minite_price);
        kmPriceText = (TextView) findViewById(R.id.tv_km_price);

        couponItem = (RelativeLayout) findViewById(R.id.item_coupon);
        couponItem.setOnClickListener(this);
        productItem = (RelativeLayout)findViewById(R.id.item_product);
        productItem.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);

    }


    private void setupListeners() {

    }


    /**
     * Clicks from any id other than the three registered views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the activity directly, without going through clickListener.
            case R.id.back_btn:
                finish();
                break;
            // The clicked view is passed on unchanged, so clickListener receives the row with its
            // own id.
            case R.id.item_coupon:
                clickListener.onClick(v);
                break;

            case R.id.item_product:
                clickListener.onClick(v);
                break;
        }
    }


    /**
     * 优惠券
     */
    public void onCouponClicked(View view) {

    }

    /**
     * 物品
     */
    public void onProductClicked(View view) {

    }
}
