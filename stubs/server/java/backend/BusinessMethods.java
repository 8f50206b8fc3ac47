/*
 * Backend stand-in: a user's business and money methods of the app's IWebService / IInfService -
 * publishing and uploads, refreshing and deleting own listings, bidding (gold), goods supply,
 * leave messages (30 gold to see the sender's contacts), recharge and expense records, gold balance,
 * pushed news. Tables: products, biz, users, messages, news (shared) and goods, recharges, expenses,
 * bids, uploads (this file's).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BusinessMethods {

    /** Gold a receiver pays to see a leave message's contacts. */
    static final int MESSAGE_PRICE = 30;

    static void register(Backend b) {
        // seed records carry DaysAgo so that they fall in the screens' default date range (last 30 days)
        for (String t : new String[] {"recharges", "expenses"}) {
            for (JSONObject r : b.store.find(t, r -> r.containsKey("DaysAgo"))) {
                r.put("AddTime", time(new Date(System.currentTimeMillis() - 86400000L * r.getIntValue("DaysAgo"))));
            }
        }

        // PreferenceUtil.uploadFiles: multipart parts named "file" -> Result = their paths, served by GET
        b.on("UPLOADFILE", (req, store) -> {
            String type = req.header("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return Backend.fail("没有上传文件");
            }
            String body = new String(req.raw, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            List<String> paths = new ArrayList<>();
            for (String part : body.split(boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                    continue;
                }
                byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                JSONObject row = new JSONObject();
                row.put("Name", name);
                row.put("Data", Base64.getEncoder().encodeToString(data));
                store.insert("uploads", "Id", row);
                String path = "/UpFile/" + row.getIntValue("Id") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                row.put("Path", path);
                b.on(path, (r, s) -> data);
                paths.add(path);
            }
            return paths.isEmpty() ? Backend.fail("没有上传文件") : Backend.ok(paths);
        });

        // ProductPublishActivity: the form's fields (Product2 names) -> a product owned by UserId
        b.on("SAVEPRODUCT", (req, store) -> {
            String missing = missing(req.param, "UserId", "ProcTitle", "ProcPic", "Params", "Address", "CompanyName", "LinkMan", "Phone");
            if (missing != null) {
                return Backend.fail("缺少" + missing);
            }
            if (user(store, req.param.getIntValue("UserId")) == null) {
                return Backend.fail("用户不存在");
            }
            JSONObject row = (JSONObject) req.param.clone();
            row.remove("Id");
            row.put("UserId", req.param.getIntValue("UserId"));
            row.put("BidStatus", 0);
            row.put("Px", 0);
            row.put("PostDate", time(new Date()));
            return Backend.ok(store.insert("products", "Id", row));
        });

        // MyInvesAndProductActivity: {UserId, BizIdList / ProdIdList} (ids joined; refresh: none = all own)
        ownAction(b, "BizRefresh", "biz", "BizIdList", false);
        ownAction(b, "ProdRefresh", "products", "ProdIdList", false);
        ownAction(b, "BizBatchDelete", "biz", "BizIdList", true);
        ownAction(b, "ProdBatchDelete", "products", "ProdIdList", true);

        // BidOnlineActivity: {BizType / ProdType, UserType} -> {MaxPx} among bidding listings
        b.on("BizBiddingMax", (req, store) -> Backend.ok(new JSONObject().fluentPut("MaxPx",
                maxPx(store, "biz", req.param.getString("BizType"), req.param.getIntValue("UserType")))));
        b.on("ProdBiddingMax", (req, store) -> Backend.ok(new JSONObject().fluentPut("MaxPx",
                maxPx(store, "products", req.param.getString("ProdType"), req.param.getIntValue("UserType")))));
        // {BizId / ProdId, CustId, IsBid, Px}: the owner pays Px gold, the listing ranks by Px
        bidding(b, "BizBidding", "biz", "BizId", "招商竞价");
        bidding(b, "ProdBidding", "products", "ProdId", "产品竞价");

        // MyGoodsSupplyActivity: {UserId, Page, Size}; GoodsSupplyInfoActivity: {Id}
        b.on("GoodsList", (req, store) -> {
            List<JSONObject> rows = store.find("goods", g -> g.getIntValue("UserId") == req.param.getIntValue("UserId"));
            rows.sort(Comparator.comparing((JSONObject g) -> g.getString("PostDate")).reversed());
            return Backend.ok(Store.page(rows, req.param.getIntValue("Page"), req.param.getIntValue("Size")));
        });
        b.on("GoodsInfo", (req, store) -> {
            JSONObject goods = store.first("goods", g -> g.getIntValue("Id") == req.param.getIntValue("Id"));
            return goods == null ? Backend.fail("货源不存在") : Backend.ok(goods);
        });

        // MyLeaveMsgFragment: {UserId, State: 0 unread / 1 read, Page, Size} -> the receiver's messages
        b.on("MessageList", (req, store) -> {
            int userId = req.param.getIntValue("UserId");
            if (user(store, userId) == null) {
                return Backend.fail("用户不存在");
            }
            List<JSONObject> rows = store.find("messages", m -> m.getIntValue("ToUserId") == userId
                    && m.getIntValue("IsRead") == req.param.getIntValue("State"));
            rows.sort(Comparator.comparing((JSONObject m) -> m.getIntValue("Id")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : Store.page(rows, req.param.getIntValue("Page"), req.param.getIntValue("Size"))) {
                out.add(messageView(store, m));
            }
            return Backend.ok(out);
        });
        // MyLeaveMsgInfo, PushedLeaveMsgActivity: {Id, UserId}; a message shown in full counts as read
        b.on("MessageShow", (req, store) -> {
            JSONObject m = message(store, req.param);
            if (m == null) {
                return Backend.fail("留言不存在");
            }
            JSONObject view = messageView(store, m);
            if (view.getIntValue("State") == 2) {
                m.put("IsRead", 1);
            }
            return Backend.ok(view);
        });
        // PushedLeaveMsgActivity "查看": pays MESSAGE_PRICE once, then shows the message in full
        b.on("MessageShowAll", (req, store) -> {
            JSONObject m = message(store, req.param);
            if (m == null) {
                return Backend.fail("留言不存在");
            }
            if (m.getIntValue("State") < 2) {
                String error = pay(store, m.getIntValue("ToUserId"), MESSAGE_PRICE, "查看留言", "查看留言“" + m.getString("Title") + "”");
                if (error != null) {
                    return Backend.fail(error);
                }
                m.put("State", 2);
            }
            m.put("IsRead", 1);
            return Backend.ok(messageView(store, m));
        });

        // RecordsRechargeActivity / RecordsExpenseActivity: {UserId, StartTime, EndTime, SortType, Page, Size}
        b.on("CAIWULIST", (req, store) -> records(store, "recharges", req.param));
        b.on("GETEXPENSERECORD", (req, store) -> records(store, "expenses", req.param));

        // RechargeActivity: {UserId} -> {BuyGold, GiftGold}
        b.on("GETGOLDNUM", (req, store) -> {
            JSONObject u = user(store, req.param.getIntValue("UserId"));
            return u == null ? Backend.fail("用户不存在")
                    : Backend.ok(new JSONObject().fluentPut("BuyGold", u.getIntValue("BuyGold")).fluentPut("GiftGold", u.getIntValue("GiftGold")));
        });

        // PushedNewsActivity: {Ids, NewsType, Size} -> the pushed news, in the push's order
        b.on("pushnewslist", (req, store) -> {
            List<Integer> ids = ids(req.param.get("Ids"));
            if (ids.isEmpty()) {
                return Backend.fail("缺少资讯ID");
            }
            List<JSONObject> out = new ArrayList<>();
            for (int id : ids) {
                JSONObject n = store.first("news", r -> r.getIntValue("Id") == id);
                if (n != null && out.size() < Math.max(1, req.param.getIntValue("Size"))) {
                    out.add(n);
                }
            }
            return out.isEmpty() ? Backend.fail("资讯不存在") : Backend.ok(out);
        });
    }

    private static void ownAction(Backend b, String method, String table, String listField, boolean delete) {
        b.on(method, (req, store) -> {
            int userId = req.param.getIntValue("UserId");
            List<Integer> ids = ids(req.param.get(listField));
            if (delete && ids.isEmpty()) {
                return Backend.fail("请选择要删除的信息");
            }
            List<JSONObject> rows = store.find(table, r -> r.getIntValue("UserId") == userId
                    && (ids.isEmpty() || ids.contains(r.getIntValue("Id"))));
            if (rows.isEmpty()) {
                return Backend.fail("信息不存在");
            }
            if (delete) {
                store.delete(table, rows::contains);
            } else {
                rows.forEach(r -> r.put("PostDate", time(new Date())));
            }
            return Backend.ok(rows.size());
        });
    }

    /** Highest Px of the bidding listings of a type ("" = all) whose owners are of the user type (2 member, 1 not). */
    private static int maxPx(Store store, String table, String type, int userType) {
        int max = 0;
        for (JSONObject r : store.find(table, r -> r.getIntValue("BidStatus") == 1
                && (type == null || type.isEmpty() || type.equals(r.getString("TypeList"))))) {
            JSONObject owner = user(store, r.getIntValue("UserId"));
            if (userType == 0 || owner != null && (owner.getIntValue("MemberLevel") > 0 ? 2 : 1) == userType) {
                max = Math.max(max, r.getIntValue("Px"));
            }
        }
        return max;
    }

    private static void bidding(Backend b, String method, String table, String idField, String content) {
        b.on(method, (req, store) -> {
            int custId = req.param.getIntValue("CustId");
            JSONObject row = store.first(table, r -> r.getIntValue("Id") == req.param.getIntValue(idField)
                    && r.getIntValue("UserId") == custId);
            JSONObject owner = user(store, custId);
            if (row == null || owner == null) {
                return Backend.fail("竞价信息不存在");
            }
            int px = req.param.getIntValue("Px");
            int max = maxPx(store, table, "", owner.getIntValue("MemberLevel") > 0 ? 2 : 1);
            if (px <= 0 || px < max) {
                return Backend.fail("出价不能低于目前最高竞价" + max + "个金信币");
            }
            String error = pay(store, custId, px, content, content + "“" + row.getString("ProcTitle") + "”");
            if (error != null) {
                return Backend.fail(error);
            }
            row.put("Px", px);
            row.put("BidStatus", req.param.containsKey("IsBid") ? req.param.getIntValue("IsBid") : 1);
            JSONObject bid = new JSONObject();
            bid.put("Table", table);
            bid.put("InfoId", row.getIntValue("Id"));
            bid.put("UserId", custId);
            bid.put("Px", px);
            bid.put("AddTime", time(new Date()));
            return Backend.ok(store.insert("bids", "Id", bid));
        });
    }

    /** Takes gold from a user (gift gold first) and writes the expense record; returns the error, or null. */
    static String pay(Store store, int userId, int gold, String content, String desc) {
        JSONObject u = user(store, userId);
        if (u == null) {
            return "用户不存在";
        }
        int gift = u.getIntValue("GiftGold");
        if (gift + u.getIntValue("BuyGold") < gold) {
            return "您的金信币余额不足";
        }
        u.put("GiftGold", Math.max(0, gift - gold));
        u.put("BuyGold", u.getIntValue("BuyGold") - Math.max(0, gold - gift));
        JSONObject e = new JSONObject();
        e.put("UserId", userId);
        e.put("GoldNum", gold);
        e.put("AddTime", time(new Date()));
        e.put("DealContent", content);
        e.put("Desc", desc);
        store.insert("expenses", "Id", e);
        return null;
    }

    private static JSONObject message(Store store, JSONObject p) {
        return store.first("messages", m -> m.getIntValue("Id") == p.getIntValue("Id")
                && m.getIntValue("ToUserId") == p.getIntValue("UserId"));
    }

    /** State (stored: 1 unpaid, 2 paid): 2 contacts shown, 1 payable, 0 the receiver's gold is short; contacts hidden until paid. */
    private static JSONObject messageView(Store store, JSONObject m) {
        JSONObject v = (JSONObject) m.clone();
        JSONObject u = user(store, m.getIntValue("ToUserId"));
        int state = m.getIntValue("State") >= 2 ? 2
                : u != null && u.getIntValue("BuyGold") + u.getIntValue("GiftGold") >= MESSAGE_PRICE ? 1 : 0;
        v.put("State", state);
        if (state != 2) {
            v.remove("Phone");
            v.remove("QQ");
        }
        return v;
    }

    private static JSONObject records(Store store, String table, JSONObject p) throws ParseException {
        int userId = p.getIntValue("UserId");
        if (user(store, userId) == null) {
            return Backend.fail("用户不存在");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
        Date start = isEmpty(p.getString("StartTime")) ? null : day.parse(p.getString("StartTime"));
        Date end = isEmpty(p.getString("EndTime")) ? null : day.parse(p.getString("EndTime"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : store.find(table, r -> r.getIntValue("UserId") == userId)) {
            Date d = day.parse(r.getString("AddTime"));
            if ((start == null || !d.before(start)) && (end == null || !d.after(end))) {
                rows.add(r);
            }
        }
        int sort = p.getIntValue("SortType");
        Comparator<JSONObject> order = sort >= 3 ? Comparator.comparing((JSONObject r) -> r.getIntValue("GoldNum"))
                : Comparator.comparing((JSONObject r) -> r.getString("AddTime"));
        rows.sort(sort == 2 || sort == 4 ? order : order.reversed());
        int size = Math.max(1, p.getIntValue("Size"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Store.page(rows, p.getIntValue("Page"), size)) {
            out.add(((JSONObject) r.clone()).fluentPut("TotalPages", (rows.size() + size - 1) / size));
        }
        return Backend.ok(out);
    }

    private static JSONObject user(Store store, int userId) {
        return store.first("users", u -> u.getIntValue("UserId") == userId);
    }

    /** Ids however the app joins them ("1,2", [1,2]). */
    private static List<Integer> ids(Object value) {
        List<Integer> ids = new ArrayList<>();
        for (String s : String.valueOf(value).split("\\D+")) {
            if (!s.isEmpty()) {
                ids.add(Integer.valueOf(s));
            }
        }
        return ids;
    }

    private static String missing(JSONObject p, String... fields) {
        for (String f : fields) {
            if (isEmpty(p.getString(f))) {
                return f;
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
