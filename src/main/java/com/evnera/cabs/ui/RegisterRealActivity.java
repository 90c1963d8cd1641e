/*
 * Uploads real-name verification for the logged-in user: a name, a licence number, and front and
 * back licence photos. Each photo is picked through MultiImageSelectorActivity, downscaled, and
 * saved as a copy in the app picture directory. The copy's path is kept in mMainPath or
 * mOtherPath. confirmData runs a short-circuiting chain of checks that fills a RequestParams and
 * posts it through AccountNetwork only when every check passes. handleResponse stores the returned
 * user for one method number and closes the screen.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.PictureUtil;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.usermodule.AccountNetwork;
import com.evnera.cabs.listener.OnResponseListener;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * 类名称:     RegisterRealActivity   
 */
public class RegisterRealActivity extends Activity implements View.OnClickListener, OnResponseListener {


    /**
     * These request codes tell onActivityResult which photo slot, front or back, the picked image
     * belongs to.
     */
    private static final int MAIN_REQUEST_IMAGE = 1;
    private static final int OTHER_REQUEST_IMAGE = 2;


    TextView mTitle;

    ImageButton mBack;

    TextView mSkip;

    TextView mConfirm;

    EditText mName;

    EditText mId;

    ImageView mMain;

    ImageView mOther;

    /**
     * Path of the saved downscaled copy, not of the picked original. It stays null until a photo
     * is chosen, which the checkFile calls rely on.
     */
    String mMainPath;

    String mOtherPath;

    Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_real_layout);
        initTitle();
        initView();
    }

    void initTitle() {
        mTitle = (TextView) findViewById(R.id.title_value_text);
        mTitle.setText("实名认证");

        mBack = (ImageButton) findViewById(R.id.back_btn);
        mBack.setOnClickListener(this);

        mSkip = (TextView) findViewById(R.id.register_quit);
        mSkip.setOnClickListener(this);

        mConfirm = (TextView) findViewById(R.id.register_confirm);
        mConfirm.setOnClickListener(this);

    }


    void initView() {
        mName = (EditText) findViewById(R.id.register_name);
        mId = (EditText) findViewById(R.id.register_id);

        mMain = (ImageView) findViewById(R.id.register_image_choose_main);
        mOther = (ImageView) findViewById(R.id.register_image_choose_other);

        mMain.setOnClickListener(this);
        mOther.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // Skipping finishes without uploading, the same as the back button.
            case R.id.register_quit:
                finish();
                break;

            case R.id.register_confirm:
                confirmData();
                break;

            case R.id.register_image_choose_main:
                intentPhoto(MAIN_REQUEST_IMAGE);
                break;

            case R.id.register_image_choose_other:
                intentPhoto(OTHER_REQUEST_IMAGE);
                break;
        }
    }


    void intentPhoto(int request) {
        Intent intent = new Intent(RegisterRealActivity.this, MultiImageSelectorActivity.class);
        // These extras configure the selector: a camera option, at most one image, and a selection
        // mode of 1.
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling the picker keeps any earlier
        // photo.
        if (resultCode == RESULT_OK) {
            ArrayList<String> path = data.getStringArrayListExtra("select_result");
            if (requestCode == MAIN_REQUEST_IMAGE) {
                if (path != null && path.size() != 0) {
                    // The first selected path is downscaled, and the result is saved under the app
                    // picture directory with the source file's name. Two picks with the same file
                    // name write to the same copy.
                    Bitmap bmp = Utils.getSmallBitmap(path.get(0));
                    File f = new File(path.get(0));
                    String scalePath = SystemRuntime.getInstance.getFileManager().getAppPicDir() + File.separator + f.getName();
                    PictureUtil.save(bmp, scalePath);
                    mMainPath = scalePath;
                    mMain.setImageBitmap(bmp);
                }
            } else if (requestCode == OTHER_REQUEST_IMAGE) {
                if (path != null && path.size() != 0) {
                    Bitmap bmp = Utils.getSmallBitmap(path.get(0));
                    File f = new File(path.get(0));
                    String scalePath = SystemRuntime.getInstance.getFileManager().getAppPicDir() + File.separator + f.getName();
                    PictureUtil.save(bmp, scalePath);
                    mOtherPath = scalePath;
                    mOther.setImageBitmap(bmp);
                }
            }
        }
    }


    void confirmData() {
        RequestParams params = new RequestParams();
        User usr = SystemRuntime.getInstance.getAccountManager().getUser();
        // Empty strings stand in when no user is logged in, so the userid check then fails with
        // its toast.
        String usrid = "";
        String token = "";
        if (usr != null) {
            usrid = usr.getUserId();
            token = usr.getToken();
        }

        // Each && stops the chain at the first failed check, so only that check's toast appears.
        // For example, an empty name leaves the licence number and photos unchecked.
        boolean check = true;
        check = check && checkStr("userid", usrid, "系统错误！", params);
        check = check && checkStr("token", token, "系统错误!", params);
        check = check && checkStr("realname", mName.getText().toString(), "请填写真实姓名！", params);
        check = check && checkStr("licenceno", mId.getText().toString(), "请填写驾驶证号！", params);

        check = check && checkFile(mMainPath, "请新会员上传驾驶证正面清晰照片！");
        check = check && checkFile(mOtherPath, "请新会员上传驾驶证背面清晰照片！");


        try {
            // The right side, including new File(mMainPath), is evaluated only when the earlier
            // checks passed. That means both paths are non-empty here.
            check = check && checkFile("frontpht", new File(mMainPath), "照片不存在！", params);
            check = check && checkFile("backpht", new File(mOtherPath), "照片不存在！", params);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If adding a file to params throws, the method returns before showing a dialog or
            // sending anything.
            return;
        }
        if (check) {
            BaseResponse baseResponse = new BaseResponse(RegisterRealActivity.this);
            showProgressDialog();
            baseResponse.setProgressDialog(progressDialog);
            baseResponse.setOnResponseListener(RegisterRealActivity.this);
            AccountNetwork network = new AccountNetwork(RegisterRealActivity.this);
            // Posts the filled params, including both photo files, as an "uploadCertifyLicence"
            // request.
            network.postPhoto("uploadCertifyLicence", params, baseResponse);
        }

    }


    /**
     * Adds the value to params under the key only when it is non-null and non-empty. Otherwise it
     * shows the toast and returns false.
     */
    boolean checkStr(String key, String value, String toast, RequestParams params) {
        boolean result = false;
        if (value != null && value.length() > 0) {
            params.put(key, value);
            result = true;
        } else {
            Toast.makeText(RegisterRealActivity.this, toast, Toast.LENGTH_SHORT).show();
        }
        return result;
    }


    /**
     * Checks only that a photo was chosen (the path is non-empty). The file's existence is tested
     * separately by the four-argument overload.
     */
    private boolean checkFile(String path, String toast){
        boolean result = true;
        if(path == null || path.length() == 0){
            Toast.makeText(RegisterRealActivity.this, toast, Toast.LENGTH_LONG).show();
            result = false;
        }
        return  result;
    }


    /**
     * Attaches the file under the key only when it exists on disk. A missing file shows the toast
     * and returns false.
     */
    boolean checkFile(String key, File file, String toast, RequestParams params) throws FileNotFoundException {
        boolean result = false;
        if (file != null && file.exists()) {
            params.put(key, file);
            result = true;
        } else {
            Toast.makeText(RegisterRealActivity.this, toast, Toast.LENGTH_SHORT).show();
        }
        return result;
    }


    private void showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.wait_a_moment));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(true);
        progressDialog = dialog;
        progressDialog.show();
    }

    @Override
    public void handleResponse(int mothedSN, String info, JSONObject response, JSONObject... datas) {
        // Only method number 132103 is handled. It replaces the stored user with one built from
        // the response body and closes the screen, and any other number is ignored.
        switch (mothedSN) {
            case 132103:
                JSONObject bodyJson = response.optJSONObject("body");
                User user = User.create(bodyJson);
                SystemRuntime.getInstance.getAccountManager().setUser(user);
                finish();
                break;

        }
    }
}
