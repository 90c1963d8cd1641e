/*
 * Shows the signed-in user's profile (photo, nickname, birthday, email, province and city) and
 * lets each field be edited, with every edit sent to the server. The activity observes the account
 * manager from onCreate until onDestroy. On each notification it either redraws from the stored
 * User or finishes when no one is logged in. An edit goes from a row click to a dialog, whose
 * listener updates the label and the shared User. modifyUserInfo then posts the whole profile
 * through AccountNetwork, and handleResponse stores the User built from the reply. A chosen photo
 * is shrunk, rewritten as PNG into the app picture directory and uploaded through the same
 * response object.
 */
package com.evnera.cabs.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.widget.CircleImageView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.PictureUtil;
import com.evnera.cabs.city.CityRecord;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.usermodule.AccountNetwork;
import com.evnera.cabs.listener.OnResponseListener;
import com.evnera.cabs.ui.dialog.CityDialogFragment;
import com.evnera.cabs.ui.dialog.DatePickerFragment;
import com.evnera.cabs.ui.dialog.EditDialogInterface;
import com.evnera.cabs.ui.dialog.MyInputDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * 用户信息界面
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, Observer, OnResponseListener {

    private ImageButton mBackBtn;
    private TextView mTitleText;

    private FrameLayout mPhotoContainer;
    private CircleImageView mPhotoIv;

    private RelativeLayout nickContainer;
    private TextView nickText;
    private RelativeLayout birthdayContainer;
    private TextView birthdayText;
    private RelativeLayout emailContainer;
    private TextView emailText;
    private RelativeLayout districtContainer;
    private TextView districtText;

    private TextView logoutBtn;

    /**
     * Edit dialogs are created lazily on the first click of their row and then kept for reuse;
     * each listener writes into the matching label and the account manager's User.
     */
    private MyInputDialog nickFragment;
    private DatePickerFragment birthdayFragment;
    private MyInputDialog emailFragment;
    private CityDialogFragment districtFragment;

    /**
     * The default photo covers loading, an empty URI and failure; images are cached in memory and
     * on disk, and EXIF orientation is applied.
     */
    DisplayImageOptions options;

    private AccountNetwork mAccountNetwork;
    /**
     * Shared by the profile update and the photo upload, so both replies arrive at handleResponse
     * through the listener set in onCreate.
     */
    private BaseResponse mBaseResponse;

    /**
     * Built once by showProgressDialog and reused; attached to mBaseResponse before each request.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Paired with deleteObserver in onDestroy; without that, the account manager would keep
        // calling update on a destroyed activity.
        SystemRuntime.getInstance.getAccountManager().addObserver(this);

        loadUi();
        // Must be built before displayUser, which passes these options to the image loader.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.photo_default)
                .showImageForEmptyUri(R.mipmap.photo_default)
                .showImageOnFail(R.mipmap.photo_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        displayUser(user);

        mAccountNetwork = new AccountNetwork(this);
        mBaseResponse = new BaseResponse(this);
        mBaseResponse.setOnResponseListener(this);
    }

    /**
     * Looks up every view and makes this activity the click listener for the back button, photo
     * frame, four field rows and logout, so onClick can dispatch on the view id.
     */
    private void loadUi(){
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mTitleText = (TextView)findViewById(R.id.title_value_text);
        mTitleText.setText(R.string.user_info);

        mPhotoContainer = (FrameLayout)findViewById(R.id.photo_container);
        mPhotoContainer.setOnClickListener(this);

        mPhotoIv = (CircleImageView)findViewById(R.id.user_photo_view);

        nickContainer = (RelativeLayout)findViewById(R.id.nickname_container);
        nickContainer.setOnClickListener(this);
        nickText = (TextView)findViewById(R.id.nick_name_text);

        birthdayContainer = (RelativeLayout)findViewById(R.id.birthday_container);
        birthdayContainer.setOnClickListener(this);
        birthdayText = (TextView)findViewById(R.id.birthday_text);

        emailContainer = (RelativeLayout)findViewById(R.id.email_container);
        emailContainer.setOnClickListener(this);
        emailText = (TextView)findViewById(R.id.email_text);

        districtContainer = (RelativeLayout)findViewById(R.id.district_container);
        districtContainer.setOnClickListener(this);
        districtText = (TextView)findViewById(R.id.district_text);

        logoutBtn = (TextView)findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);
    }

    /**
     * The photo is requested only for a non-empty URL; otherwise the layout's image stays.
     * Birthday is read as epoch milliseconds and formatted in the default time zone.
     */
    private void displayUser(User user){
        if(!TextUtils.isEmpty(user.getPhoto())) {
            ImageLoader.getInstance().displayImage(user.getPhoto(), mPhotoIv, options);
        }
        nickText.setText(user.getNickname());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        birthdayText.setText(format.format(new Date(user.getBirthday())));
        emailText.setText(user.getEmail());
        String district= "";
        // The district is built only from non-empty parts: province A and city B give "A省B市", an
        // empty province gives "B市", and both empty give an empty label.
        if(!TextUtils.isEmpty(user.getProvince())) district = user.getProvince()+"省";
        if(!TextUtils.isEmpty(user.getUsercity())) district += user.getUsercity()+"市";
        districtText.setText(district);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemRuntime.getInstance.getAccountManager().deleteObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.photo_container:{
                // Asks the selector for a single picture with a camera option; the result returns
                // to onActivityResult under the same request code, which that method checks.
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 1);
                // 设置模式
                intent.putExtra("select_count_mode", 1);
                // request_code
                intent.putExtra("request_code", Constants.IMAGE_SELECT_FLAG_USER_PHOTO);
                startActivityForResult(intent, Constants.IMAGE_SELECT_FLAG_USER_PHOTO);
                break;
            }
            case R.id.nickname_container:
                // On the first click the dialog is seeded with the label's current text; on later
                // clicks the existing instance is dismissed before being shown again under the
                // same tag.
                if(nickFragment == null) {
                    nickFragment = MyInputDialog.newInstance("昵称", nickText.getText().toString());
                    nickFragment.setOnEditDialogListener(new EditDialogInterface() {
                        @Override
                        public void onFinishEdit(Object inputText) {
                            // The label changes at once, before the server replies; the account
                            // manager's User is mutated in place and then sent.
                            nickText.setText(inputText.toString());
                            User user = SystemRuntime.getInstance.getAccountManager().getUser();
                            user.setNickname(inputText.toString());
                            modifyUserInfo(user);
                        }
                    });
                } else {
                    nickFragment.dismiss();
                }
                FragmentManager fm = getSupportFragmentManager();
                nickFragment.show(fm, "nickname_edit");
                break;
            case R.id.birthday_container:
                if(birthdayFragment == null){
                    birthdayFragment = new DatePickerFragment();
                    birthdayFragment.setOnEditDialogListener(new EditDialogInterface() {
                        @Override
                        public void onFinishEdit(Object inputText) {
                            // The date picker delivers a Long of milliseconds, formatted with the
                            // same pattern as displayUser so the row looks alike either way.
                            long birthday = (Long)inputText;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            birthdayText.setText(format.format(new Date(birthday)));
                            User user = SystemRuntime.getInstance.getAccountManager().getUser();
                            user.setBirthday(birthday);
                            modifyUserInfo(user);
                        }
                    });
                } else {
                    birthdayFragment.dismiss();
                }
                FragmentManager fmbirthday = getSupportFragmentManager();
                birthdayFragment.show(fmbirthday, "birthday_edit");

                break;
            case R.id.email_container:
                if(emailFragment == null){
                    emailFragment = MyInputDialog.newInstance("电子邮箱", emailText.getText().toString());
                    emailFragment.setOnEditDialogListener(new EditDialogInterface() {
                        @Override
                        public void onFinishEdit(Object inputText) {
                            emailText.setText(inputText.toString());
                            User user = SystemRuntime.getInstance.getAccountManager().getUser();
                            user.setEmail(inputText.toString());
                            modifyUserInfo(user);
                        }
                    });
                } else {
                    emailFragment.dismiss();
                }
                FragmentManager fmemail = getSupportFragmentManager();
                emailFragment.show(fmemail, "email_edit");
                break;
            case R.id.district_container:
                if(districtFragment == null){
                    districtFragment = new CityDialogFragment();
                    districtFragment.setOnEditDialogListener(new EditDialogInterface() {
                        @Override
                        public void onFinishEdit(Object inputText) {
                            // The result list holds the province at index 0 and the city at index
                            // 1. A province record with id 1 is stored as an empty province, so
                            // only "B市" is shown.
                            List<CityRecord> citys = (List<CityRecord>) inputText;
                            String province = "";
                            if(citys.get(0).getId().longValue() != 1L){
                                province = citys.get(0).getName();
                            }
                            String usercity = citys.get(1).getName();
                            String district = "";
                            if(!TextUtils.isEmpty(province)) district = province+"省";
                            if(!TextUtils.isEmpty(usercity)) district += usercity+"市";
                            districtText.setText(district);
                            User user = SystemRuntime.getInstance.getAccountManager().getUser();
                            user.setProvince(province);
                            user.setUsercity(usercity);
                            modifyUserInfo(user);
                        }
                    });
                } else {
                    districtFragment.dismiss();
                }
                FragmentManager fmcity = getSupportFragmentManager();
                districtFragment.show(fmcity, "city_edit");
                break;
            case R.id.logout_btn:
                // Does not finish here; closing is left to update, which finishes once checkLogin
                // reports no login.
                SystemRuntime.getInstance.getAccountManager().clearData();
                break;
        }
    }

    /**
     * Sends the full profile rather than only the changed field, so sex, job, district and vipnum
     * are resent with their current values. Birthday goes as a decimal string of milliseconds; the
     * user id and token accompany the map.
     */
    private void modifyUserInfo(User user){
        Map<String, String> newUserInfo = new HashMap<>();
        newUserInfo.put("nickname", user.getNickname());
        newUserInfo.put("sex", user.getSex());
        newUserInfo.put("email", user.getEmail());
        newUserInfo.put("job", user.getJob());
        newUserInfo.put("birthday", String.valueOf(user.getBirthday()));
        newUserInfo.put("province", user.getProvince());
        newUserInfo.put("city", user.getUsercity());
        newUserInfo.put("district", user.getDistrict());
        newUserInfo.put("vipnum", user.getVipnum());

        String usrid = user.getUserId();
        String token = user.getToken();

        // The dialog is shown and handed to mBaseResponse before the request, so the response side
        // has it while the call is pending.
        showProgressDialog();
        mBaseResponse.setProgressDialog(progressDialog);
        mAccountNetwork.updateRcuserInfo(usrid, token, newUserInfo, mBaseResponse);
    }

    /**
     * Reuses the existing dialog when there is one; otherwise it builds a spinner dialog with the
     * wait message and keeps it for later calls.
     */
    private void showProgressDialog(){
        if(progressDialog != null) {
            progressDialog.show();
            return;
        }

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.wait_a_moment));

        // 设置进度条的形式为圆形转动的进度条
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置在点击Dialog外是否取消Dialog进度条
        dialog.setCanceledOnTouchOutside(true);

        progressDialog = dialog;
        progressDialog.show();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(!SystemRuntime.getInstance.getAccountManager().checkLogin()){
            finish();
        } else {
            User user = SystemRuntime.getInstance.getAccountManager().getUser();
            displayUser(user);
        }
    }

    @Override
    public void handleResponse(int mothedSN, String info, JSONObject response, JSONObject... args) {
        String msg = "用户信息更新成功...";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        User user = User.create(response.optJSONObject("body"));
        SystemRuntime.getInstance.getAccountManager().setUser(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.IMAGE_SELECT_FLAG_USER_PHOTO && resultCode == RESULT_OK) {
            // 返回一张图片的信息
            ArrayList<String> photoList = data.getStringArrayListExtra("select_result");
            if(photoList == null || photoList.size() == 0) return;
            Bitmap bmp = PictureUtil.getSmallBitmap(photoList.get(0));
            mPhotoIv.setImageBitmap(bmp);
            //上传服务器
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
            File oldFile = new File(photoList.get(0));
            // The copy keeps the source file's name, so /x/IMG_1.jpg becomes IMG_1.jpg inside the
            // app picture directory, holding PNG bytes.
            String userPhotoPath = SystemRuntime.getInstance.getFileManager().getAppPicDir()+File.separator+oldFile.getName();
            try {
                FileOutputStream fos = new FileOutputStream(userPhotoPath);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                baos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The dialog field is passed as it stands; nothing here creates or shows a dialog for
            // the upload.
            mBaseResponse.setProgressDialog(progressDialog);
            User user = SystemRuntime.getInstance.getAccountManager().getUser();
            String usrid = user.getUserId();
            String token = user.getToken();
            try {
                File f = new File(userPhotoPath);
                mAccountNetwork.updateRcuserPhoto(usrid, token, f, mBaseResponse);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
