/*
 * Backend stand-in: account methods of the app's IWebService (Login), working on the "users" table.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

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
    }
}
