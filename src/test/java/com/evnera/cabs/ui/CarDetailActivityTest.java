/*
 * Opens the car detail screen the way the station's car list does, then checks which refusal it
 * shows for each user state. The refused helper waits for the refusal text and checks that the
 * booking area is hidden and the refusal button carries the expected label. It then presses that
 * button and returns the intent it started. The free car is reopened after each user(...) call, so
 * the screen reads the new state.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.widget.viewflow.ViewFlow;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.data.CarBean;
import com.evnera.cabs.data.User;
import com.evnera.cabs.ui.wedget.CarsPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class CarDetailActivityTest extends AppTest {

    /** Opens the car's detail screen with the extras CarsPopup gives it. */
    static CarDetailActivity open(JSONObject car) throws Exception {
        // Every extra is read from the server's car JSON, and a missing key makes getString or
        // getDouble throw JSONException.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
                .putExtra("carId", car.getString("id")).putExtra("plateNum", car.getString("platenumber"))
                .putExtra("milesRest", car.getDouble("milesrange")).putExtra("stationName", car.getString("stationname"))
                .putExtra("carBrand", car.getString("carbrand")).putExtra("carModel", car.getString("carmodel"))
                .putExtra("price", car.getDouble("priceperhour")).putExtra("maximumDaily", car.getDouble("maxfeeoneday"));
        return Robolectric.buildActivity(CarDetailActivity.class, i).setup().get();
    }

    /** Waits for the refusal and presses its button; returns the activity the button started. */
    static Intent refused(CarDetailActivity a, String reason, String action) throws Exception {
        TextView text = a.findViewById(R.id.refuse_text);
        TextView button = a.findViewById(R.id.btn_disableRental);
        // Only the start of the text is compared, so anything after the reason is ignored.
        waitFor(() -> text.getText().toString().startsWith(reason));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.answer_container).getVisibility());
        assertEquals(action, button.getText().toString());
        button.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsWhyTheUserCannotBookAndTheWayOn() throws Exception {
        JSONObject car = freeCar();
        CarDetailActivity a = open(car);
        assertEquals(car.getString("platenumber"), ((TextView) a.findViewById(R.id.text_car_plate)).getText().toString());
        // The price is formatted with two decimals, so 12.5 per hour shows as 12.50元/小时.
        assertEquals(String.format("%.2f元/小时", car.getDouble("priceperhour")),
                ((TextView) a.findViewById(R.id.price_text)).getText().toString());
        // With no user at all, the refusal leads to LoginActivity.
        Intent login = refused(a, a.getString(R.string.msg_need_login), a.getString(R.string.login));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        user(false, false);
        Intent verify = refused(open(car), "尊敬的用户，您尚未提交有效的证件信息", "实名认证");
        assertEquals(RegisterRealActivity.class.getName(), verify.getComponent().getClassName());

        user(true, false);
        // Once identity passes, the missing deposit is the next refusal, and its button opens
        // payment with intent_pay_type 2.
        Intent pay = refused(open(car), "尊敬的用户，您尚未缴纳保证金", "缴纳押金");
        assertEquals(2, pay.getIntExtra("intent_pay_type", 0));

        User u = user(true, true);
        book(u, car.getString("id"));
        a = open(freeCar());
        // When an order is already booked, pressing the view button also finishes the detail
        // screen.
        refused(a, "尊敬的用户，您已有正在预约中的订单。", "查看");
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCarUnderRepairIsRefusedAndAFreeOneIsBooked() throws Exception {
        User u = user(true, true);
        CarDetailActivity a = open(car(3));
        // Choosing another car from the repair refusal closes the detail screen.
        refused(a, "尊敬的用户，车辆正在维修无法预约", "选择车辆");
        assertTrue(a.isFinishing());

        // the station's car list shows a car's photo
        CarsPopup pop = new CarsPopup(a);
        String photo = server().baseUrl() + "/car.png";
        // The car JSON gets a carphoto URL on the test server before CarsPopup turns it into a
        // CarBean.
        pop.setCars(Collections.singletonList(CarBean.create(freeCar().put("carphoto", photo))));
        ViewFlow flow = pop.getContentView().findViewById(R.id.cars_list);
        ImageView image = flow.getAdapter().getView(0, null, flow).findViewById(R.id.car_image);
        // The URI the image loader holds for the row image is compared with that URL by prefix.
        assertTrue(String.valueOf(ImageLoader.getInstance().getLoadingUriForView(image)).startsWith(photo));

        a = open(freeCar());
        TextView book = a.findViewById(R.id.btn_previewbook);
        // Booking is pressed only once the button is shown. Success means a toast plus the screen
        // closing, and the server then reports an active order for the user.
        waitFor(() -> book.isShown());
        book.performClick();
        waitFor(() -> "预约成功!".equals(toast()));
        assertTrue(a.isFinishing());
        assertNotNull(call(u, "rcorder/queryActivedRcorderid"));
    }
}
