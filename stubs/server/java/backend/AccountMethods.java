/*
 * Backend stand-in: account methods of the app's IWebService (log in, register, password, phone, daily
 * sign-in, VIP application, feedback, device binding, user protocol, app version, user profile), working
 * on the tables users, authcodes, signins, feedback, vipapply, protocal and appversion.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Random;

/**
 * Registers the account handlers on the Backend; each one reads req.param, looks up or changes
 * rows of the Store, and answers with Backend.ok, fail or reply, so Code is 1 or 0. Users are
 * found by UserName at login and registration and by Param.UserId everywhere else. Login and
 * UserInfo return a clone of the user without UserPwd. Registration checks an AuthCode only when
 * one is given, then deletes every code for that phone. Sign-in counts once per user per LocalDate
 * day, checked against the signins rows, and adds 10 GiftGold each time. Device binding answers
 * with TipMsg "1" or "0" under Code 1, and unbinding needs the same Imei that was bound.
 * AppVersion returns the row with the highest VersionCode, or null when the table is empty.
 * Backend.serve runs every handler while holding the store's lock.
 */
public class AccountMethods {

    static void register(Backend b) {
        // LoginActivity: Param {UserName, UserPwd, Imei} -> Result = the user's profile, read by UserInfo.fromJson
        b.on("Login", (req, store) -> {
            String name = req.param.getString("UserName");
            String pwd = req.param.getString("UserPwd");
            if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
                return Backend.fail("用户名和密码不能为空");
            }
            JSONObject user = store.first("users", u -> name.equals(u.getString("UserName")));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (!pwd.equals(user.getString("UserPwd"))) {
                return Backend.fail("密码错误");
            }
            user.put("Imei", req.param.getString("Imei"));
            JSONObject result = (JSONObject) user.clone();
            result.remove("UserPwd");
            return Backend.ok(result);
        });

        // RegisterActivity: Param {PhoneNum} -> a new code for that phone, sent by SMS (here: printed)
        b.on("AuthCode", (req, store) -> {
            String phone = req.param.getString("PhoneNum");
            if (empty(phone)) {
                return Backend.fail("请输入手机号");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            store.delete("authcodes", c -> phone.equals(c.getString("PhoneNum")));
            JSONObject row = new JSONObject();
            row.put("PhoneNum", phone);
            row.put("AuthCode", code);
            store.insert("authcodes", "Id", row);
            System.out.println("SMS to " + phone + ": 验证码 " + code);
            return Backend.reply(1, "验证码已发送，请注意查收", null);
        });

        // RegisterActivity: Param {WorkMode, UserName, UserPwd, LinkMan, CompanyMobile, Email, CompanyAddress,
        // CompanyName, ProxyIntention, AuthCode, salesChannel} -> Result {UserId}
        b.on("UserReg", (req, store) -> {
            JSONObject p = req.param;
            String name = p.getString("UserName");
            String phone = p.getString("CompanyMobile");
            if (empty(name) || empty(p.getString("UserPwd")) || empty(phone) || p.getIntValue("WorkMode") < 1) {
                return Backend.fail("注册信息不完整");
            }
            if (store.first("users", u -> name.equals(u.getString("UserName"))) != null) {
                return Backend.fail("用户名已存在");
            }
            String code = p.getString("AuthCode");
            if (!empty(code) && store.first("authcodes", c -> phone.equals(c.getString("PhoneNum"))
                    && code.equals(c.getString("AuthCode"))) == null) {
                return Backend.fail("验证码错误");
            }
            store.delete("authcodes", c -> phone.equals(c.getString("PhoneNum")));
            JSONObject user = new JSONObject();
            for (String k : new String[]{"UserName", "UserPwd", "WorkMode", "LinkMan", "Email", "CompanyAddress",
                    "CompanyName", "ProxyIntention", "salesChannel"}) {
                user.put(k, p.get(k));
            }
            user.put("ReceiveSMSPhone", phone);
            user.put("QQ", "");
            user.put("MemberLevel", 0);
            user.put("BindStatus", 0);
            user.put("BuyGold", 0);
            user.put("GiftGold", 0);
            store.insert("users", "UserId", user);
            JSONObject result = new JSONObject();
            result.put("UserId", user.get("UserId"));
            return Backend.reply(1, "注册成功，请登录", result);
        });

        // ModifyPwdActivity: Param {UserId, OldPwd, NewPwd}
        b.on("ModifyPwd", (req, store) -> {
            JSONObject user = user(store, req.param);
            String pwd = req.param.getString("NewPwd");
            if (user == null || empty(pwd)) {
                return Backend.fail(user == null ? "用户不存在" : "请输入新密码");
            }
            if (!user.getString("UserPwd").equals(req.param.getString("OldPwd"))) {
                return Backend.fail("原始密码错误");
            }
            user.put("UserPwd", pwd);
            return Backend.reply(1, "密码修改成功", null);
        });

        // ResetPhoneNumActivity: Param {UserId, ReceiveSMSPhone}
        b.on("PhoneReset", (req, store) -> {
            JSONObject user = user(store, req.param);
            String phone = req.param.getString("ReceiveSMSPhone");
            if (user == null || empty(phone)) {
                return Backend.fail(user == null ? "用户不存在" : "请输入手机号码");
            }
            user.put("ReceiveSMSPhone", phone);
            return Backend.reply(1, "号码重置成功", null);
        });

        // SignInActivity: Param {UserId} -> Result {State}: 1 signed in today, 0 not yet
        b.on("SigninState", (req, store) -> {
            JSONObject user = user(store, req.param);
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            JSONObject result = new JSONObject();
            result.put("State", signedToday(store, user) ? 1 : 0);
            return Backend.ok(result);
        });

        // SignInActivity: Param {UserId}; the first sign-in of the day gives 10 gift gold
        b.on("Signin", (req, store) -> {
            JSONObject user = user(store, req.param);
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (signedToday(store, user)) {
                return Backend.fail("您已经签过到了，请明天再来~");
            }
            JSONObject row = new JSONObject();
            row.put("UserId", user.get("UserId"));
            row.put("Date", LocalDate.now().toString());
            store.insert("signins", "Id", row);
            user.put("GiftGold", user.getIntValue("GiftGold") + 10);
            JSONObject result = new JSONObject();
            result.put("State", 1);
            result.put("GiftGold", user.get("GiftGold"));
            return Backend.reply(1, "签到成功", result);
        });

        // MembershipUpgradeActivity: Param {UserId, UserName, CompanyName, RealName, Phone, Email, Remark},
        // kept for the service staff
        b.on("ApplyVIP", (req, store) -> {
            JSONObject p = req.param;
            if (user(store, p) == null) {
                return Backend.fail("请先登录");
            }
            if (empty(p.getString("CompanyName")) || empty(p.getString("RealName")) || empty(p.getString("Phone"))) {
                return Backend.fail("申请信息不完整");
            }
            store.insert("vipapply", "Id", (JSONObject) p.clone());
            return Backend.reply(1, "申请已提交", null);
        });

        // CustomServiceActivity: Param {UserId (0 when logged out), UserName, FBType, FBInfo, RealName, Phone}
        b.on("Feedback", (req, store) -> {
            JSONObject p = req.param;
            if (empty(p.getString("FBInfo"))) {
                return Backend.fail("请填写您的意见或建议！");
            }
            if (p.getIntValue("UserId") != 0 && user(store, p) == null) {
                return Backend.fail("用户不存在");
            }
            store.insert("feedback", "Id", (JSONObject) p.clone());
            return Backend.reply(1, "提交成功，感谢您的宝贵意见！", null);
        });

        // MineFragment: Param {UserId, Imei} -> Result {TipMsg}: "1" done, "0" refused (Message says why)
        b.on("SETIMEI", (req, store) -> {
            JSONObject user = user(store, req.param);
            String imei = req.param.getString("Imei");
            if (user == null || empty(imei)) {
                return Backend.fail(user == null ? "用户不存在" : "无法获取手机标识");
            }
            if (user.getIntValue("BindStatus") == 1) {
                return tip("0", "该账号已绑定手机");
            }
            user.put("BindStatus", 1);
            user.put("BindImei", imei);
            return tip("1", "绑定成功");
        });

        b.on("UNBINDIMEI", (req, store) -> {
            JSONObject user = user(store, req.param);
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (user.getIntValue("BindStatus") != 1) {
                return tip("0", "该账号未绑定手机");
            }
            if (!user.getString("BindImei").equals(req.param.getString("Imei"))) {
                return tip("0", "请在绑定的手机上解除绑定");
            }
            user.put("BindStatus", 0);
            user.remove("BindImei");
            return tip("1", "解除绑定成功");
        });

        // UserProtocalActivity: no Param -> Result {Protocal} (html)
        b.on("PROTOCAL", (req, store) -> Backend.ok(store.first("protocal", p -> true)));

        // LocationService: Param {VersionCode} -> Result {VersionCode, VersionName, Description, Url} of the newest release
        b.on("AppVersion", (req, store) -> {
            if (req.param.get("VersionCode") == null) {
                return Backend.fail("缺少VersionCode");
            }
            JSONObject newest = null;
            for (JSONObject v : store.find("appversion", v -> true)) {
                if (newest == null || v.getIntValue("VersionCode") > newest.getIntValue("VersionCode")) {
                    newest = v;
                }
            }
            return Backend.ok(newest);
        });

        // BidOnlineActivity: Param {UserId} -> Result = the user's profile (as Login's), with its gold
        b.on("UserInfo", (req, store) -> {
            JSONObject user = user(store, req.param);
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            JSONObject result = (JSONObject) user.clone();
            result.remove("UserPwd");
            return Backend.ok(result);
        });
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user named by Param.UserId, or null. */
    private static JSONObject user(Store store, JSONObject param) {
        int id = param.getIntValue("UserId");
        return store.first("users", u -> u.getIntValue("UserId") == id);
    }

    private static boolean signedToday(Store store, JSONObject user) {
        String today = LocalDate.now().toString();
        return store.first("signins", s -> s.getIntValue("UserId") == user.getIntValue("UserId")
                && today.equals(s.getString("Date"))) != null;
    }

    private static JSONObject tip(String tip, String message) {
        JSONObject result = new JSONObject();
        result.put("TipMsg", tip);
        return Backend.reply(1, message, result);
    }
}
