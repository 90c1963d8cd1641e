/*
 * Caches the signed-in user's profile in a private SharedPreferences file and rebuilds a User from
 * it. As an Observable, it notifies observers whenever the cached user is written or cleared.
 * setUser writes every profile field in one commit. getUser returns null unless both the stored
 * user id and token are non-empty, so clearData logs out by blanking just those two keys while the
 * other fields stay on disk. A separate pair of keys holds the remember flag and the remembered
 * password. reStart and pauseUpdate start and cancel a repeating timer task that posts an empty
 * message to a handler bound to the constructing thread's looper.
 */
package com.evnera.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evnera.cabs.data.User;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 账户管理，提供账户本地缓存等功能
 */
public class AccountManager extends Observable {
    /**
     * 默认用户数据
     */
    private static final String ACCOUNT_STRING_DEFAULT = "";
    /**
     * Default for the int and long reads in getUser when a key was never written.
     */
    private static final int ACCOUNT_NUMBER_DEFAULT = 0;
    private static final boolean ACCOUNT_BOOLEAN_DEFAULT = false;

    /**
     * 账户(不为空)
     */
    private static final String ACCOUNT_MOBILE_KEY = "mobile";

    /**
     * 用户ID(不为空)
     */
    private static final String ACCOUNT_USER_ID_KEY = "userId";

    /**
     * 分组编号
     */
    private static final String ACCOUNT_GROUP_ID_KEY = "groupid";

    /**
     * 授权码TOKEN(不为空)
     */
    private static final String ACCOUNT_TOKEN_KEY = "token";

    /**
     * 头像图片
     */
    private static final String ACCOUNT_PHOTO_KEY = "photo";

    /**
     * 邮箱
     */
    private static final String ACCOUNT_EMAIL_KEY = "email";

    /**
     * 驾驶证号
     */
    private static final String ACCOUNT_LICENSE_NUM_KEY = "license_num";

    /**
     * 驾驶证照片 （正面）
     */
    private static final String ACCOUNT_LICENSE_PHOTO_FRONT_KEY = "license_photo_front";

    /**
     * 驾驶证照片 （反面）
     */
    private static final String ACCOUNT_LICENSE_PHOTO_BACK_KEY = "license_photo_back";

    /**
     * 真实姓名
     */
    private static final String ACCOUNT_REAL_NAME_KEY = "real_name";

    /**
     * 昵称
     */
    private static final String ACCOUNT_NICK_NAME_KEY = "nick_name";

    /**
     * 用户性别
     */
    private static final String ACCOUNT_SEX_KEY = "sex";

    /**
     * 用户职业
     */
    private static final String ACCOUNT_JOB_KEY = "job";

    /**
     * 用户生日
     */
    private static final String ACCOUNT_BIRTHDAY_KEY = "birthday";

    /**
     * 注册时间
     */
    private static final String ACCOUNT_REGDATE_KEY = "regdate";

    /**
     * 是否通过实名认证
     */
    private static final String ACCOUNT_VERIFYSTATUS_KEY = "verifystatus";

    /**
     * 用户所在省
     */
    private static final String ACCOUNT_PROVINCE_KEY = "province";

    /**
     * 用户所在市
     */
    private static final String ACCOUNT_USER_CITY_KEY = "user_city";

    /**
     * 用户所在区
     */
    private static final String ACCOUNT_DISTRICT_KEY = "district";

    /**
     * VIP号码
     */
    private static final String ACCOUNT_VIP_NUM_KEY = "vip_num";

    /**
     * 注册来源
     */
    private static final String ACCOUNT_REGSOURCE_KEY = "regsource";

    /**
     * 分组情况
     */
    private static final String ACCOUNT_GROUP_NAME_KEY = "group_name";

    /**
     * 分组等级0代表普通用户，1代表组长，2级代表老板
     */
    private static final String ACCOUNT_GROUP_LEVEL_KEY = "group_level";

    /**
     * 示例云账号
     */
    private static final String ACCOUNT_USERACCID_KEY = "useraccid";

    /**
     * 账户状态
     */
    private static final String ACCOUNT_ACCTSTATUS_KEY = "acctstatus";

    /**
     * 订单状态
     */
    private static final String ACCOUNT_ORDERSTATUS_KEY = "orderstatus";

    /**
     * 押金信息
     */
    private static final String ACCOUNT_DEPOSIT_KEY = "deposit";

    /**
     * 押金状态
     */
    private static final String ACCOUNT_DEPOSIT_STATUS_KEY = "deposit_status";

    /**
     * 车辆可用时间
     */
    private static final String ACCOUNT_CALMULATIVEDATE_KEY = "calmulativedate";

    /**
     * 用户积分
     */
    private static final String ACCOUNT_USERINTEGRAL_KEY = "user_integral";

    /**
     * 用户消费总额
     */
    private static final String ACCOUNT_AGGAMOUNT_KEY = "agg_amount";

    /**
     * 用户消费次数
     */
    private static final String ACCOUNT_CONSUMERTIMES_KEY = "consumertimes";

    /**
     * Login time, written with putLong and read back with getLong; the two getters must match.
     */
    private static final String ACCOUNT_LOGIN_DATE_KEY = "login_date";

    /**
     * 邀请码
     */
    private static final String ACCOUNT_SHARE_CODE_KEY = "share_code";

    /**
     * Name of the single preferences file that holds every key used by this class.
     */
    private static final String ACCOUNT_SHARED_KEY = "evnera_cabs_usr";

    /**
     * Written only by setUserRemember, and holds a non-empty value only while remember is true.
     */
    private static final String ACCOUNT_PASSWORD_KEY = "password";

    private static final String ACCOUNT_REMEMBER_KEY = "remember";

    /**
     * Every read and write method checks this for null. When it is null, reads fall back to a null
     * user, false or an empty string, and writes do nothing.
     */
    private SharedPreferences mSharedPref = null;
    /**
     * One Timer per manager. Its background thread runs UserStateTimerTask, which only posts a
     * message, so the handling happens on the handler's looper thread.
     */
    private Timer mTimer;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs this AccountManager.
     */
    private Handler userStateHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    };

    /**
     * Non-null exactly while a schedule is active; reStart and pauseUpdate use it as the guard
     * against scheduling twice.
     */
    private UserStateTimerTask mUpdateTask;

    /**
     * Runs on the Timer thread; each run sends an empty message obtained from the handler given at
     * construction.
     */
    class UserStateTimerTask extends TimerTask {
        private Handler mHandler;

        public UserStateTimerTask(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        public void run() {

            mHandler.sendMessage(mHandler.obtainMessage());
        }

    }

    public AccountManager(Context context) {
        mSharedPref = context.getSharedPreferences(ACCOUNT_SHARED_KEY,
                Context.MODE_PRIVATE);
        mTimer = new Timer();

    }

    /**
     * 开始每180秒轮询用户状态
     */
    public void reStart() {
        if (mUpdateTask == null) {
            mUpdateTask = new UserStateTimerTask(userStateHandler);
            // The first run comes after 180000 ms (180 s), then one every 180 s; calling reStart
            // while a task is scheduled does nothing. A cancelled TimerTask cannot be scheduled
            // again, which is why pauseUpdate drops the reference and reStart builds a new task.
            mTimer.schedule(mUpdateTask, 180000, 180000);
        }
    }

    public void pauseUpdate() {
        if (mUpdateTask != null) {
            // Only the task is cancelled and mTimer stays alive, so a later reStart can schedule a
            // new task on the same timer.
            mUpdateTask.cancel();
            mUpdateTask = null;
        }
    }

    /**
     * 设置账户信息缓存
     *
     * @param user
     */
    public void setUser(User user) {
        // If preferences are absent nothing is written and observers are not notified. user must
        // be non-null, since every field is read from it.
        if (mSharedPref != null) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putString(ACCOUNT_MOBILE_KEY, user.getMobile());
            editor.putString(ACCOUNT_USER_ID_KEY, user.getUserId());
            editor.putString(ACCOUNT_GROUP_ID_KEY, user.getGroupId());
            editor.putString(ACCOUNT_TOKEN_KEY, user.getToken());
            editor.putString(ACCOUNT_PHOTO_KEY, user.getPhoto());
            editor.putString(ACCOUNT_EMAIL_KEY, user.getEmail());
            editor.putString(ACCOUNT_LICENSE_NUM_KEY, user.getLicenseNum());
            editor.putString(ACCOUNT_LICENSE_PHOTO_FRONT_KEY,
                    user.getLicensefront());
            editor.putString(ACCOUNT_LICENSE_PHOTO_BACK_KEY,
                    user.getLicenseback());
            editor.putString(ACCOUNT_SEX_KEY, user.getSex());
            editor.putString(ACCOUNT_JOB_KEY, user.getJob());

            // Numeric fields keep their own int or long type here, and getUser reads each one back
            // with the matching getter; SharedPreferences throws ClassCastException when the
            // getter type differs from the stored type.
            editor.putInt(ACCOUNT_VERIFYSTATUS_KEY, user.getVerifystatus());
            editor.putLong(ACCOUNT_BIRTHDAY_KEY, user.getBirthday());

            editor.putLong(ACCOUNT_REGDATE_KEY, user.getRegdate());

            editor.putString(ACCOUNT_REAL_NAME_KEY, user.getRealname());
            editor.putString(ACCOUNT_NICK_NAME_KEY, user.getNickname());

            editor.putString(ACCOUNT_PROVINCE_KEY, user.getProvince());
            editor.putString(ACCOUNT_USER_CITY_KEY, user.getUsercity());
            editor.putString(ACCOUNT_DISTRICT_KEY, user.getDistrict());
            editor.putString(ACCOUNT_VIP_NUM_KEY, user.getVipnum());

            editor.putString(ACCOUNT_REGSOURCE_KEY, user.getRegsource());

            editor.putString(ACCOUNT_GROUP_NAME_KEY, user.getGroupname());

            editor.putInt(ACCOUNT_GROUP_LEVEL_KEY, user.getGrouplevel());

            editor.putString(ACCOUNT_USERACCID_KEY, user.getUseraccid());
            editor.putInt(ACCOUNT_ACCTSTATUS_KEY, user.getAccstatus());

            editor.putInt(ACCOUNT_ORDERSTATUS_KEY, user.getOrderstatus());

            // This field and the three double-valued fields after it are stored as strings built
            // by concatenation, because SharedPreferences has no double type. A value of 12.5 is
            // stored as "12.5", and getUser parses it back with Double.parseDouble.
            editor.putString(ACCOUNT_DEPOSIT_KEY, user.getDeposit() + "");
            editor.putInt(ACCOUNT_DEPOSIT_STATUS_KEY, user.getDepoststatus());

            editor.putString(ACCOUNT_CALMULATIVEDATE_KEY,
                    user.getCalmulativedate() + "");

            editor.putString(ACCOUNT_USERINTEGRAL_KEY,
                    user.getUserintegral() + "");

            editor.putString(ACCOUNT_AGGAMOUNT_KEY, user.getAggamount() + "");

            editor.putInt(ACCOUNT_CONSUMERTIMES_KEY, user.getConsumertimes());

            editor.putLong(ACCOUNT_LOGIN_DATE_KEY, user.getLogindate());
            editor.putString(ACCOUNT_SHARE_CODE_KEY, user.getShareCode());

            // commit writes synchronously before observers are notified, so an observer that calls
            // getUser already sees the new values.
            editor.commit();
            // setChanged must come first; without it Observable.notifyObservers sends nothing.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 获取用户信息
     *
     * @return User
     */
    public User getUser() {
        User user = null;
        if (mSharedPref != null) {
            String usrId = mSharedPref.getString(ACCOUNT_USER_ID_KEY,
                    ACCOUNT_STRING_DEFAULT);
            String usrToken = mSharedPref.getString(ACCOUNT_TOKEN_KEY,
                    ACCOUNT_STRING_DEFAULT);

            // A missing or empty id or token means no user, and null is returned. After clearData
            // this branch is always skipped, even though the other fields remain stored.
            if (!"".equals(usrId) && !"".equals(usrToken)) {
                user = new User();
                user.setMobile(mSharedPref.getString(ACCOUNT_MOBILE_KEY,
                        ACCOUNT_STRING_DEFAULT));
                user.setUserId(usrId);
                user.setGroupId(mSharedPref.getString(ACCOUNT_GROUP_ID_KEY,
                        ACCOUNT_STRING_DEFAULT));
                user.setToken(usrToken);

                user.setPhoto(mSharedPref.getString(ACCOUNT_PHOTO_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setEmail(mSharedPref.getString(ACCOUNT_EMAIL_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setLicenseNum(mSharedPref.getString(
                        ACCOUNT_LICENSE_NUM_KEY, ACCOUNT_STRING_DEFAULT));

                user.setLicensefront(mSharedPref.getString(
                        ACCOUNT_LICENSE_PHOTO_FRONT_KEY, ACCOUNT_STRING_DEFAULT));

                user.setLicenseback(mSharedPref.getString(
                        ACCOUNT_LICENSE_PHOTO_BACK_KEY, ACCOUNT_STRING_DEFAULT));

                user.setRealname(mSharedPref.getString(ACCOUNT_REAL_NAME_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setNickname(mSharedPref.getString(ACCOUNT_NICK_NAME_KEY,
                        ACCOUNT_STRING_DEFAULT));
                user.setSex(mSharedPref.getString(ACCOUNT_SEX_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setJob(mSharedPref.getString(ACCOUNT_JOB_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setBirthday(mSharedPref.getLong(ACCOUNT_BIRTHDAY_KEY,
                        ACCOUNT_NUMBER_DEFAULT));

                user.setRegdate(mSharedPref.getLong(ACCOUNT_REGDATE_KEY,
                        ACCOUNT_NUMBER_DEFAULT));

                user.setVerifystatus(mSharedPref.getInt(
                        ACCOUNT_VERIFYSTATUS_KEY, ACCOUNT_NUMBER_DEFAULT));

                user.setProvince(mSharedPref.getString(ACCOUNT_PROVINCE_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setUsercity(mSharedPref.getString(ACCOUNT_USER_CITY_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setDistrict(mSharedPref.getString(ACCOUNT_DISTRICT_KEY,
                        ACCOUNT_STRING_DEFAULT));
                user.setVipnum(mSharedPref.getString(ACCOUNT_VIP_NUM_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setRegsource(mSharedPref.getString(ACCOUNT_REGSOURCE_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setGroupname(mSharedPref.getString(ACCOUNT_GROUP_NAME_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setGrouplevel(mSharedPref.getInt(ACCOUNT_GROUP_LEVEL_KEY,
                        ACCOUNT_NUMBER_DEFAULT));

                user.setUseraccid(mSharedPref.getString(ACCOUNT_USERACCID_KEY,
                        ACCOUNT_STRING_DEFAULT));

                user.setAccstatus(mSharedPref.getInt(ACCOUNT_ACCTSTATUS_KEY,
                        ACCOUNT_NUMBER_DEFAULT));

                user.setOrderstatus(mSharedPref.getInt(
                        ACCOUNT_ORDERSTATUS_KEY, ACCOUNT_NUMBER_DEFAULT));

                // The "0.0" fallback covers a key that was never written and parses to 0.0; a
                // stored string that is not numeric makes parseDouble throw NumberFormatException.
                user.setDeposit(Double.parseDouble(mSharedPref.getString(
                        ACCOUNT_DEPOSIT_KEY, "0.0")));
                user.setDepoststatus(mSharedPref.getInt(
                        ACCOUNT_DEPOSIT_STATUS_KEY, ACCOUNT_NUMBER_DEFAULT));

                user.setCalmulativedate(Double.parseDouble(mSharedPref
                        .getString(ACCOUNT_CALMULATIVEDATE_KEY, "0.0")));

                user.setUserintegral(Double.parseDouble(mSharedPref.getString(
                        ACCOUNT_USERINTEGRAL_KEY, "0.0")));
                user.setAggamount(Double.parseDouble(mSharedPref.getString(
                        ACCOUNT_AGGAMOUNT_KEY, "0.0")));
                user.setConsumertimes(mSharedPref.getInt(
                        ACCOUNT_CONSUMERTIMES_KEY, ACCOUNT_NUMBER_DEFAULT));
                user.setLogindate(mSharedPref.getLong(ACCOUNT_LOGIN_DATE_KEY,
                        ACCOUNT_NUMBER_DEFAULT));
                user.setShareCode(mSharedPref.getString(ACCOUNT_SHARE_CODE_KEY,
                        ACCOUNT_STRING_DEFAULT));

            }
        }
        // null when preferences are missing or when no id and token are stored.
        return user;
    }

    /**
     * 设置账号是否记住
     *
     * @param password password
     * @param isRemember isRemember
     */
    public void setUserRemember(String password, boolean isRemember) {
        if (mSharedPref != null) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putBoolean(ACCOUNT_REMEMBER_KEY, isRemember);
            // When remember is off, the password key is overwritten with an empty string rather
            // than removed.
            if (isRemember) {
                editor.putString(ACCOUNT_PASSWORD_KEY, password);
            } else {
                editor.putString(ACCOUNT_PASSWORD_KEY, "");
            }
            editor.commit();
        }
    }

    /**
     * 清除账户信息
     */
    public void clearData() {
        if (mSharedPref != null) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            // Blanking only the id and token is enough for getUser and checkLogin to report no
            // user. The other profile fields, the mobile number and the remember settings stay
            // stored.
            editor.putString(ACCOUNT_USER_ID_KEY, "");
            editor.putString(ACCOUNT_TOKEN_KEY, "");
            editor.commit();
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 获取账号是否记住密码
     *
     * @return ACCOUNT_BOOLEAN_DEFAULT/true
     */
    public boolean getUserRemember() {

        // A remember key that was never written yields true; false comes only from a missing
        // preferences object or a stored false.
        return mSharedPref == null ? false : mSharedPref.getBoolean(
                ACCOUNT_REMEMBER_KEY, true);
    }

    public String getAccountLoginPsd() {
        return mSharedPref == null ? "" : mSharedPref.getString(
                ACCOUNT_PASSWORD_KEY, "");
    }

    /**
     * Reads the mobile key directly, so it still returns the last stored number after clearData.
     */
    public String getAccountPhone() {
        return mSharedPref == null ? "" : mSharedPref.getString(
                ACCOUNT_MOBILE_KEY, "");
    }

    /**
     * 检查是否已经登录
     *
     * @return true代表已经登录，false代表没有登录
     */
    public boolean checkLogin() {
        // True only when getUser can build a User whose id and token are both non-null and
        // non-empty. After clearData, for example, getUser returns null and this returns false.
        User user = getUser();
        return user != null && user.getUserId() != null
                && user.getUserId().length() != 0 && user.getToken() != null
                && user.getToken().length() != 0;
    }

}
