/*
 * Backend stand-in: the browse methods of the app's IWebService (ads, companies, agents, investment
 * projects, products, news, dealers, certificates, favourites, leave messages, paid viewing), working on
 * the tables companies, products, biz, agents, news, dealers, ads, certificates, favorites, messages,
 * categories and the users' gold. Lists page by Page (or page) and Size; "push" requests take the
 * newest PushCount rows. Seed dates given as a number are that many days before the start.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class BrowseMethods {

    /** Gold it takes to read a leave message's contact. */
    private static final int MESSAGE_GOLD = 30;
    /** Days each TimeType (1 a day, 2 a week, 3 half a month, 4 a month) looks back. */
    private static final int[] DAYS = {0, 1, 7, 15, 30};

    private static final Comparator<JSONObject> NEWEST = (a, b) -> date(b).compareTo(date(a));
    // bidding rows first, highest price first
    private static final Comparator<JSONObject> BID_FIRST = Comparator.<JSONObject>comparingInt(
            r -> r.getIntValue("BidStatus") == 1 ? -1 - r.getIntValue("Px") : 0).thenComparing(NEWEST);

    static void register(Backend b) {
        for (String t : new String[]{"agents", "products", "biz", "messages"}) {
            for (Object o : b.store.table(t)) {
                JSONObject r = (JSONObject) o;
                if (r.get("PostDate") instanceof Number) {
                    r.put("PostDate", daysAgo(r.getIntValue("PostDate")));
                }
            }
        }

        // HomeFragment: Param {Name: ad place, Count: how many, 0 for all}
        b.on("ImgAdList", (req, store) -> {
            String name = req.param.getString("Name");
            if (empty(name)) {
                return Backend.fail("广告位不能为空");
            }
            List<JSONObject> ads = store.find("ads", a -> name.equals(a.getString("Name")));
            int count = req.param.getIntValue("Count");
            return Backend.ok(count > 0 && count < ads.size() ? ads.subList(0, count) : ads);
        });

        // Param {WorkMode, CompanyAddress, Type (category id or name), Keywords, Page, Size}
        b.on("CompanyList", (req, store) -> {
            JSONObject p = req.param;
            String mode = p.getString("WorkMode");
            List<JSONObject> rows = store.find("companies", c -> (empty(mode) || mode.equals(c.getString("WorkMode")))
                    && like(c, p.getString("CompanyAddress"), "CompanyAddress")
                    && typeIs(store, c.getString("TypeList"), p.getString("Type"))
                    && like(c, p.getString("Keywords"), "CompanyName", "Description"));
            return list(rows.stream().map(c -> company(store, c, null)).collect(Collectors.toList()), p);
        });

        // Param {UserId: the viewer, CompanyUID}
        b.on("CompanyInfo", (req, store) -> {
            JSONObject c = row(store, "companies", "UserId", req.param.getIntValue("CompanyUID"));
            int uid = req.param.getIntValue("UserId");
            JSONObject viewer = user(store, uid);
            if (c == null) {
                return Backend.fail("企业不存在");
            }
            return uid > 0 && viewer == null ? Backend.fail("用户不存在") : Backend.ok(company(store, c, viewer));
        });

        // Param {AgentType, AgentArea, TimeType, UserId: the company (or the viewer when pushed), Page, Size}
        b.on("AgentList", (req, store) -> {
            JSONObject p = req.param;
            int company = push(p) ? 0 : p.getIntValue("UserId");
            List<JSONObject> rows = store.find("agents", a -> typeIs(store, a.getString("ProdType"), p.getString("AgentType"))
                    && like(a, p.getString("AgentArea"), "AgentArea") && within(a, p.getIntValue("TimeType"))
                    && (company <= 0 || a.getIntValue("CompanyUID") == company));
            rows.sort(NEWEST);
            return list(rows.stream().map(a -> hide(a, "QQ", "Phone")).collect(Collectors.toList()), p);
        });

        // Param {Id, UserId, Imei}: Status 1 shows the contact, 3 not logged in, 8 pay Gold to see, 9 too little gold
        b.on("AgentInfo", (req, store) -> {
            JSONObject a = row(store, "agents", "Id", req.param.getIntValue("Id"));
            int uid = req.param.getIntValue("UserId");
            JSONObject viewer = user(store, uid);
            if (a == null) {
                return Backend.fail("代理信息不存在");
            }
            if (uid > 0 && viewer == null) {
                return Backend.fail("用户不存在");
            }
            int status = 1;
            if (viewer == null) {
                status = 3;
            } else if (a.getIntValue("Gold") > 0 && a.getIntValue("UserId") != uid && !paid(store, uid, a.getIntValue("Id"))) {
                status = gold(viewer) >= a.getIntValue("Gold") ? 8 : 9;
            }
            JSONObject r = status == 1 ? (JSONObject) a.clone() : hide(a, "QQ", "Phone");
            r.put("Status", status);
            return Backend.ok(r);
        });

        // Param {UserId, MsgID: an agent's or a received leave message's Id, GoldNum}: takes the gold, gift gold first
        b.on("AgentCharging", (req, store) -> {
            int uid = req.param.getIntValue("UserId");
            int id = req.param.getIntValue("MsgID");
            int goldNum = req.param.getIntValue("GoldNum");
            JSONObject u = user(store, uid);
            JSONObject agent = row(store, "agents", "Id", id);
            JSONObject msg = agent != null ? null : row(store, "messages", "Id", id);
            if (u == null) {
                return Backend.fail("用户不存在");
            }
            if (agent == null && msg == null) {
                return Backend.fail("信息不存在");
            }
            if (msg != null && msg.getIntValue("ToUserId") != uid) {
                return Backend.fail("您没有权限查看该信息！");
            }
            int price = agent != null ? agent.getIntValue("Gold") : MESSAGE_GOLD;
            if (goldNum != price) {
                return Backend.fail("扣除金信币数量有误");
            }
            if (price == 0 || (msg != null ? msg.getIntValue("State") >= 2 : paid(store, uid, id))) {
                return Backend.ok(balance(u));
            }
            if (gold(u) < price) {
                return Backend.fail("您的金信币余额不足，请充值后再查看~");
            }
            int gift = Math.min(price, u.getIntValue("GiftGold"));
            u.put("GiftGold", u.getIntValue("GiftGold") - gift);
            u.put("BuyGold", u.getIntValue("BuyGold") - (price - gift));
            JSONObject record = new JSONObject();
            record.put("UserId", uid);
            record.put("MsgID", id);
            record.put("GoldNum", price);
            record.put("AddTime", daysAgo(0));
            record.put("DealContent", agent != null ? "查看代理信息" : "查看留言");
            record.put("Desc", (agent != null ? agent : msg).getString("Title"));
            store.table("expenses").add(record);
            if (msg != null) {
                msg.put("State", 2);
            }
            return Backend.ok(balance(u));
        });

        // InvestmentActivity, MyInvesAndProductActivity: Param {Type, Keywords, UserId, BidType, Page, Size}
        b.on("BizList", (req, store) -> items(store, "biz", req.param));
        b.on("BizInfo", (req, store) -> info(store, "biz", req.param.getIntValue("Id")));
        // a click on a bidding row: its owner (CustId) pays the row's price
        b.on("BizBidPx", (req, store) -> bid(store, "biz", req.param.getIntValue("BizId"), req.param.getIntValue("CustId")));
        // ProductLibraryActivity, EnterpriseDescFragment: Param {Type, Keywords, TimeType, UserId, Page, Size}
        b.on("ProductList", (req, store) -> items(store, "products", req.param));
        b.on("ProductInfo", (req, store) -> info(store, "products", req.param.getIntValue("Id")));
        b.on("ProdBidPx", (req, store) -> bid(store, "products", req.param.getIntValue("ProdId"), req.param.getIntValue("CustId")));

        // Param {NewsType: 0 for all, Page, Size}
        b.on("NewsList", (req, store) -> {
            int type = req.param.getIntValue("NewsType");
            return list(store.find("news", n -> type == 0 || n.getIntValue("NewsType") == type), req.param);
        });
        b.on("NewsInfo", (req, store) -> info(store, "news", req.param.getIntValue("Id")));

        // LeaveMsgActivity: the message is kept for ToUserId, who pays to read it (State 1)
        b.on("SendMessage", (req, store) -> {
            JSONObject p = req.param;
            for (String f : new String[]{"Title", "Content", "AgentArea", "AgentManName", "Phone"}) {
                if (empty(p.getString(f))) {
                    return Backend.fail("留言信息不完整");
                }
            }
            int to = p.getIntValue("ToUserId");
            if (row(store, "companies", "UserId", to) == null && user(store, to) == null) {
                return Backend.fail("留言对象不存在");
            }
            JSONObject m = (JSONObject) p.clone();
            m.put("Sender", p.getString("AgentManName"));
            m.put("PostDate", daysAgo(0));
            m.put("State", 1);
            store.insert("messages", "Id", m);
            return Backend.ok(m.getIntValue("Id"));
        });

        // Param {UserId: the company, Type: 0 for all, Page, Size}
        b.on("CertificateList", (req, store) -> {
            int company = req.param.getIntValue("UserId");
            int type = req.param.getIntValue("Type");
            if (row(store, "companies", "UserId", company) == null) {
                return Backend.fail("企业不存在");
            }
            return list(store.find("certificates", c -> c.getIntValue("UserId") == company
                    && (type == 0 || c.getIntValue("Type") == type)), req.param);
        });

        // EnterpriseInfoActivity: Param {UserId, FUserId: the company}
        b.on("FavoritesAdd", (req, store) -> {
            int uid = req.param.getIntValue("UserId");
            int company = req.param.getIntValue("FUserId");
            if (user(store, uid) == null) {
                return Backend.fail("请先登录");
            }
            if (row(store, "companies", "UserId", company) == null) {
                return Backend.fail("企业不存在");
            }
            if (favorite(store, uid, company)) {
                return Backend.fail("您已收藏该商家");
            }
            JSONObject f = new JSONObject();
            f.put("UserId", uid);
            f.put("FUserId", company);
            store.table("favorites").add(f);
            return Backend.ok(null);
        });
        b.on("FavoritesDelete", (req, store) -> {
            int uid = req.param.getIntValue("UserId");
            int company = req.param.getIntValue("FUserId");
            return store.delete("favorites", f -> f.getIntValue("UserId") == uid && f.getIntValue("FUserId") == company)
                    ? Backend.ok(null) : Backend.fail("该商家不在收藏中");
        });
        // MySelectActivity: Param {UserId, Page, Size} -> the companies the user keeps
        b.on("FavoritesList", (req, store) -> {
            JSONObject u = user(store, req.param.getIntValue("UserId"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            return list(store.find("companies", c -> favorite(store, u.getIntValue("UserId"), c.getIntValue("UserId")))
                    .stream().map(c -> company(store, c, u)).collect(Collectors.toList()), req.param);
        });

        // DealersLibraryActivity: Param {CompanyAddress, Type, UserId: the viewer, Page, Size}
        b.on("DealerList", (req, store) -> {
            JSONObject p = req.param;
            JSONObject viewer = user(store, p.getIntValue("UserId"));
            List<JSONObject> rows = store.find("dealers", d -> like(d, p.getString("CompanyAddress"), "CompanyAddress")
                    && typeIs(store, d.getString("TypeList"), p.getString("Type")));
            return list(rows.stream().map(d -> dealer(d, viewer)).collect(Collectors.toList()), p);
        });
        // DealerInfoActivity: Param {UserId: the dealer, LoginUserId}
        b.on("DealerInfo", (req, store) -> {
            JSONObject d = row(store, "dealers", "UserId", req.param.getIntValue("UserId"));
            return d == null ? Backend.fail("经销商不存在")
                    : Backend.ok(dealer(d, user(store, req.param.getIntValue("LoginUserId"))));
        });
    }

    /** Investment projects ("biz") or products, filtered, bidding rows first. */
    private static JSONObject items(Store store, String table, JSONObject p) {
        int owner = p.getIntValue("UserId");
        boolean bidOnly = p.getIntValue("BidType") == 1;
        List<JSONObject> rows = store.find(table, r -> typeIs(store, r.getString("TypeList"), p.getString("Type"))
                && like(r, p.getString("Keywords"), "ProcTitle", "ProcDesc", "CompanyName")
                && within(r, p.getIntValue("TimeType")) && (owner <= 0 || r.getIntValue("UserId") == owner)
                && (!bidOnly || r.getIntValue("BidStatus") == 1));
        rows.sort(push(p) ? NEWEST : BID_FIRST);
        return list(rows, p);
    }

    private static JSONObject info(Store store, String table, int id) {
        JSONObject r = row(store, table, "Id", id);
        return r == null ? Backend.fail("信息不存在") : Backend.ok(r);
    }

    private static JSONObject bid(Store store, String table, int id, int custId) {
        JSONObject r = row(store, table, "Id", id);
        if (r == null || r.getIntValue("UserId") != custId) {
            return Backend.fail("信息不存在");
        }
        if (r.getIntValue("BidStatus") != 1) {
            return Backend.fail("该信息未参与竞价");
        }
        JSONObject owner = user(store, custId);
        int px = r.getIntValue("Px");
        if (owner == null || gold(owner) < px) {
            r.put("BidStatus", 0); // the owner can't pay on: the bidding ends
            return Backend.ok(null);
        }
        int gift = Math.min(px, owner.getIntValue("GiftGold"));
        owner.put("GiftGold", owner.getIntValue("GiftGold") - gift);
        owner.put("BuyGold", owner.getIntValue("BuyGold") - (px - gift));
        return Backend.ok(null);
    }

    private static JSONObject list(List<JSONObject> rows, JSONObject p) {
        int size = p.getIntValue(push(p) ? "PushCount" : "Size");
        Integer page = p.containsKey("Page") ? p.getInteger("Page") : p.getInteger("page");
        return Backend.ok(Store.page(rows, push(p) || page == null ? 1 : page, size > 0 ? size : 10));
    }

    private static boolean push(JSONObject p) {
        return "push".equalsIgnoreCase(p.getString("PostType"));
    }

    /** A company as the viewer sees it: Level is the viewer's member level, contact only from level 1. */
    private static JSONObject company(Store store, JSONObject c, JSONObject viewer) {
        int level = viewer == null ? 0 : viewer.getIntValue("MemberLevel");
        JSONObject r = level > 0 ? (JSONObject) c.clone() : hide(c, "HotLine", "CompanyMobile");
        r.put("Level", level);
        r.put("Favorite", viewer != null && favorite(store, viewer.getIntValue("UserId"), c.getIntValue("UserId")) ? 1 : 0);
        return r;
    }

    /** AccessLevel 1: members see the contact, 2: other users, 3: not logged in. */
    private static JSONObject dealer(JSONObject d, JSONObject viewer) {
        String level = viewer == null ? "3" : viewer.getIntValue("MemberLevel") > 0 ? "1" : "2";
        JSONObject r = level.equals("1") ? (JSONObject) d.clone()
                : hide(d, "LinkMan", "Address", "CompanyMobile", "PostNumber", "Companynet", "Email");
        r.put("AccessLevel", level);
        return r;
    }

    private static JSONObject hide(JSONObject row, String... fields) {
        JSONObject r = (JSONObject) row.clone();
        for (String f : fields) {
            r.put(f, "");
        }
        return r;
    }

    private static boolean favorite(Store store, int uid, int company) {
        return store.first("favorites", f -> f.getIntValue("UserId") == uid && f.getIntValue("FUserId") == company) != null;
    }

    private static boolean paid(Store store, int uid, int id) {
        return store.first("expenses", e -> e.getIntValue("UserId") == uid && e.getIntValue("MsgID") == id) != null;
    }

    private static int gold(JSONObject user) {
        return user.getIntValue("BuyGold") + user.getIntValue("GiftGold");
    }

    private static JSONObject balance(JSONObject user) {
        JSONObject r = new JSONObject();
        r.put("BuyGold", user.getIntValue("BuyGold"));
        r.put("GiftGold", user.getIntValue("GiftGold"));
        return r;
    }

    /** A known user; guests (id 0 or less) and unknown ids give null. */
    private static JSONObject user(Store store, int id) {
        return id > 0 ? row(store, "users", "UserId", id) : null;
    }

    private static JSONObject row(Store store, String table, String idField, int id) {
        return store.first(table, r -> r.getIntValue(idField) == id);
    }

    /** Category filter: a code prefix ("10", "1010", ...) or a first-level category name; empty for all. */
    private static boolean typeIs(Store store, String rowType, String type) {
        if (empty(type)) {
            return true;
        }
        JSONObject byName = store.first("categories", c -> type.equals(c.getString("Name")));
        String code = byName != null ? byName.getString("Id") : type;
        return rowType != null && rowType.startsWith(code);
    }

    private static boolean like(JSONObject r, String q, String... fields) {
        if (empty(q)) {
            return true;
        }
        for (String f : fields) {
            if (r.getString(f) != null && r.getString(f).contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(JSONObject r, int timeType) {
        return timeType <= 0 || timeType >= DAYS.length || date(r).compareTo(daysAgo(DAYS[timeType])) >= 0;
    }

    /** A row's PostDate; a row saved without one is new. */
    private static String date(JSONObject r) {
        String d = r.getString("PostDate");
        return d != null ? d : daysAgo(0);
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
