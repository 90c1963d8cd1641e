// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

class UserModule {
    static final double DEPOSIT = 1000.0;
    private static final String[] INFO = {"nickname", "sex", "email", "job", "province", "district", "vipnum"};

    UserModule(CabsServer s) {
        s.on("rcuser/registerRcuser", 0x20401, c -> {
            String phone = c.need("phone");
            String pwd = c.need("loginpwd").toLowerCase(Locale.US);
            if (byPhone(s, phone) != null) throw Call.fail("this phone is already registered");
            UtilsModule.useCode(s, c, "RegisterRcuser");
            String id = s.nextId("");
            JSONObject u = Call.obj("userid", id, "groupid", "1", "nickname", phone, "realname", "", "mobile", phone,
                    "sex", "", "job", "", "birthday", 0L, "email", "", "photo", "", "regdate", System.currentTimeMillis(),
                    "licenceno", "", "licencefront", "", "licenceback", "", "province", "", "usercity", "",
                    "district", "", "vipnum", "", "regsource", c.opt("ostype"), "verifystatus", 0,
                    "groupname", "member", "grouplevel", 1, "useraccid", "", "acctstatus", 0, "orderstatus", 0,
                    "deposit", 0.0, "depositstatus", 0, "calmulativedate", 0.0, "userintegral", 0.0,
                    "aggamount", 0.0, "consumertimes", 0, "token", "", "logindate", 0L);
            s.users.put(id, u);
            s.passwords.put(id, pwd);
            return login(u);
        });
        s.on("rcuser/rcuserlogin", 0x20402, c -> {
            JSONObject u = byPhone(s, c.need("phone"));
            if (u == null || !s.passwords.get(u.getString("userid")).equalsIgnoreCase(c.need("loginpwd"))) {
                throw Call.fail("wrong phone or password");
            }
            return login(u);
        });
        s.on("rcuser/updateRcuserPhoto", 0x20403, c -> {
            JSONObject u = c.user();
            String id = u.getString("userid");
            u.put("photo", s.saveFile(s.nextId("photo-" + id + "-") + c.fileExt("rcuserphoto"), c.file("rcuserphoto")));
            return u;
        });
        s.on("rcuser/updateRcuserInfo", 0x20404, c -> {
            JSONObject u = c.user();
            for (String k : INFO) {
                if (c.sent(k)) u.put(k, c.opt(k));
            }
            if (c.sent("city")) u.put("usercity", c.opt("city"));
            if (c.has("birthday")) u.put("birthday", c.num("birthday", 0));
            return u;
        });
        s.on("rcuser/modifyRcuserLoginpwd", 0x20405, c -> {
            JSONObject u = c.user();
            String id = u.getString("userid");
            if (!s.passwords.get(id).equalsIgnoreCase(c.need("oldloginpwd"))) throw Call.fail("wrong old password");
            s.passwords.put(id, c.need("newloginpwd").toLowerCase(Locale.US));
            return null;
        });
        s.on("rcuser/resetLoginpwd", 0x20406, c -> {
            String pwd = c.need("loginpwd").toLowerCase(Locale.US);
            UtilsModule.useCode(s, c, "ResetLoginpwd");
            JSONObject u = byPhone(s, c.need("phone"));
            if (u == null) throw Call.fail("this phone is not registered");
            s.passwords.put(u.getString("userid"), pwd);
            return null;
        });
        s.on("rcuser/uploadCertifyLicence", 0x20407, c -> {
            JSONObject u = c.user();
            String name = c.need("realname"), licence = c.need("licenceno"), id = u.getString("userid");
            byte[] frontData = c.file("frontpht"), backData = c.file("backpht");
            String front = s.saveFile(s.nextId("licence-" + id + "-") + c.fileExt("frontpht"), frontData);
            String back = s.saveFile(s.nextId("licence-" + id + "-") + c.fileExt("backpht"), backData);
            u.put("realname", name).put("licenceno", licence).put("licencefront", front).put("licenceback", back);
            u.put("verifystatus", 3);
            return u;
        });
        s.on("rcuser/getRcuserInfo", 0x20408, c -> c.user());
        s.on("rcuser/getDepositeInfo", 0x2040A, c -> {
            JSONObject u = c.user();
            return Call.obj("rechagdeposite", DEPOSIT - u.getDouble("deposit"), "deposit", u.getDouble("deposit"),
                    "depositstatus", u.getInt("depositstatus"));
        });
        s.on("rcuser/payDesposite", 0x2040C, c -> {
            JSONObject u = c.user();
            int type = payType(c);
            double due = DEPOSIT - u.getDouble("deposit");
            if (due <= 0) throw Call.fail("the deposit is already paid");
            return s.newPayOrder("deposit", u.getString("userid"), u.getString("userid"), due, type);
        });
        s.onPaid("deposit", po -> {
            JSONObject u = s.users.get(po.getString("userid"));
            if (u.getDouble("deposit") >= DEPOSIT) return;
            u.put("deposit", u.getDouble("deposit") + po.getDouble("amount"));
            u.put("depositstatus", u.getDouble("deposit") >= DEPOSIT ? 1 : 0);
        });
    }

    static JSONObject byPhone(CabsServer s, String phone) {
        for (JSONObject u : s.users.values()) {
            if (u.optString("mobile").equals(phone)) return u;
        }
        return null;
    }

    static int payType(Call c) {
        int type = (int) c.num("paytype", -1);
        if (type != 0 && type != 1) throw new Call.Fail(Call.MISSING, "bad parameter paytype");
        return type;
    }

    private static JSONObject login(JSONObject u) throws Exception {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("logindate", System.currentTimeMillis());
        return u;
    }
}
