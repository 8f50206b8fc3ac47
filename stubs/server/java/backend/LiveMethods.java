/*
 * The uni-app video plug-in's server (api/live/..., api/Company/NewJPProduct, api/foodhome/kk) and
 * the upload address the qiniu stand-in posts to. Its replies are {"Code","Msg","Result"} with
 * Code 0 for success, as the plug-in's beans read them. Each request must carry the AuthId and
 * Authorization headers of a user (live_users); posted bodies also carry the user's token and a
 * sign made with the key api/foodhome/kk hands out. Upload tokens name a bucket (video or img);
 * the uploaded files are kept on disk and listed in live_files, and a show (live_shows) may only
 * name files of its user that were uploaded.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class LiveMethods {
    static final String VIDEO_HOST = "https://video.app.example/";
    static final String IMG_HOST = "https://img.app.example/";
    private static File uploads;

    static void register(Backend b) {
        b.on("/api/foodhome/kk", (req, store) -> key(store));
        b.on("/api/live/GetVideoLabelList", (req, store) -> user(req, store, false) == null
                ? live(-1, "身份验证失败", null) : live(0, "成功", store.table("live_labels")));
        b.on("/api/live/GetVideoUploadToken", (req, store) -> uploadToken(req, store, "video"));
        b.on("/api/live/GetCoverPicUplooadToken", (req, store) -> uploadToken(req, store, "img"));
        b.on("/upload", LiveMethods::upload);
        b.on("/api/Company/NewJPProduct", (req, store) -> {
            JSONObject user = user(req, store, true);
            if (user == null) {
                return live(-1, "身份验证失败", null);
            }
            String search = req.param.getString("SearchKey");
            List<JSONObject> rows = store.find("live_products", p -> p.getIntValue("UserId") == user.getIntValue("UserId")
                    && (search == null || p.getString("Title").contains(search)));
            return live(0, "成功", Store.page(rows, req.param.getIntValue("pageIndex"), req.param.getIntValue("pageSize")));
        });
        b.on("/api/live/AddLiveShowInfo", (req, store) -> {
            JSONObject user = user(req, store, true);
            if (user == null) {
                return live(-1, "身份验证失败", null);
            }
            JSONObject p = req.param;
            int userId = user.getIntValue("UserId");
            if (empty(p.getString("Title"))) {
                return live(-1, "请输入视频标题", null);
            }
            if (!uploaded(store, userId, "video", VIDEO_HOST, p.getString("Url"))) {
                return live(-1, "视频未上传", null);
            }
            if (!uploaded(store, userId, "img", IMG_HOST, p.getString("CoverPic"))) {
                return live(-1, "封面未上传", null);
            }
            String proId = p.getString("ProId");
            if (!"0".equals(proId) && store.first("live_products", r -> r.getString("ProcuceId").equals(proId) && r.getIntValue("UserId") == userId) == null) {
                return live(-1, "产品不存在", null);
            }
            String label = p.getString("VideoLabel");
            if (!"0".equals(label) && store.first("live_labels", r -> r.getString("Id").equals(label)) == null) {
                return live(-1, "分类不存在", null);
            }
            JSONObject show = new JSONObject(true);
            show.put("UserId", userId);
            for (String f : new String[]{"Title", "Url", "UrlType", "CoverPic", "ProId", "VideoLabel"}) {
                show.put(f, p.getString(f));
            }
            show.put("AddTime", System.currentTimeMillis() / 1000);
            return live(0, "发布成功", store.insert("live_shows", "Id", show).getString("Id"));
        });
    }

    static JSONObject live(int code, String msg, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("Code", code);
        o.put("Msg", msg);
        o.put("Result", result);
        return o;
    }

    private static JSONObject key(Store store) {
        return live(0, "成功", store.table("live_config").getJSONObject(0).getString("PublicKey"));
    }

    /** The user whose AuthId/Authorization headers came; for posted bodies also their token and a good sign. */
    private static JSONObject user(Backend.Request req, Store store, boolean posted) throws Exception {
        String authId = req.header("AuthId");
        String authorization = req.header("Authorization");
        JSONObject user = store.first("live_users", u -> u.getString("AuthId").equals(authId) && u.getString("Authorization").equals(authorization));
        if (user == null || !posted) {
            return user;
        }
        return user.getString("Token").equals(req.param.getString("token")) && sign(req.param, JSON.toJSONString(key(store))).equals(req.param.getString("sign")) ? user : null;
    }

    /** MD5 of the non-empty fields sorted by name, "&name=value", then "&key=" and the MD5 of the kk answer. */
    private static String sign(JSONObject p, String secret) throws Exception {
        List<String> names = new ArrayList<>(p.keySet());
        names.sort((a, b) -> a.toUpperCase().compareTo(b.toUpperCase()));
        StringBuilder s = new StringBuilder();
        for (String n : names) {
            if (!"sign".equals(n) && !empty(p.getString(n))) {
                s.append('&').append(n).append('=').append(p.getString(n));
            }
        }
        s.append("&key=").append(md5(secret));
        return md5(s.substring(1));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, d));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Object uploadToken(Backend.Request req, Store store, String bucket) throws Exception {
        JSONObject user = user(req, store, true);
        if (user == null) {
            return live(-1, "身份验证失败", null);
        }
        if (empty(req.param.getString("FileName"))) {
            return live(-1, "文件名不能为空", null);
        }
        JSONObject token = new JSONObject(true);
        token.put("Token", bucket + ":" + UUID.randomUUID());
        token.put("Bucket", bucket);
        token.put("UserId", user.getIntValue("UserId"));
        store.table("live_tokens").add(token);
        return live(0, "成功", token.getString("Token"));
    }

    /** Keeps the posted bytes under ?key= in the bucket of ?token=; answers as qiniu does. */
    private static Object upload(Backend.Request req, Store store) throws Exception {
        Map<String, String> q = req.query;
        JSONObject token = store.first("live_tokens", t -> t.getString("Token").equals(q.get("token")));
        JSONObject answer = new JSONObject(true);
        if (token == null || empty(q.get("key"))) {
            answer.put("error", token == null ? "invalid token" : "key missing");
            return answer;
        }
        if (uploads == null) {
            uploads = Files.createTempDirectory("live-uploads").toFile();
        }
        File file = new File(uploads, UUID.randomUUID().toString());
        Files.write(file.toPath(), req.raw);
        JSONObject row = new JSONObject(true);
        row.put("Bucket", token.getString("Bucket"));
        row.put("Key", q.get("key"));
        row.put("UserId", token.getIntValue("UserId"));
        row.put("Size", req.raw.length);
        row.put("Path", file.getAbsolutePath());
        store.table("live_files").add(row);
        answer.put("key", q.get("key"));
        // The hash here is the uppercase hex MD5 of the bytes, unlike qiniu, whose hash is its own
        // SHA-1-based etag.
        answer.put("hash", md5(new String(req.raw, "ISO-8859-1")));
        return answer;
    }

    private static boolean uploaded(Store store, int userId, String bucket, String host, String url) {
        return url != null && url.startsWith(host) && store.first("live_files", f -> f.getString("Bucket").equals(bucket)
                && f.getIntValue("UserId") == userId && url.equals(host + f.getString("Key"))) != null;
    }
}
