/*
 * Stand-in for the app's HTTP backend (URLString.BASE_URL, a fixed address that cannot be reached
 * here). It is a small working server on 127.0.0.1 built on the JDK alone: it keeps users, login
 * tokens, verification codes, favourites, orders, feedback and uploaded files in memory, seeded at
 * start, and answers every path the app calls under /zhong with {"code":200,"data":...}, or with
 * another code and a Chinese message in "data" when it refuses (401 "请先登录" without a valid
 * mt-token / mt-id pair). GET and POST are both accepted; parameters come in the query string.
 *
 * Run alone:  java stubs/server/backend/BackendServer.java [port]      (default port 8080)
 * In a test:  BackendServer s = BackendServer.start(0); URLString.BASE_URL = s.baseUrl(); ... s.stop();
 *
 * Seed (passwords are stored as the lowercase MD5 hex the app sends):
 *   13800000001 / 123456  staff, role "01": in-warranty service     (qineiAccount, order type 2)
 *   13800000002 / 123456  staff, role "02": out-of-warranty & parts (qiwaiAccount, order type 1)
 *   13800000003 / 123456  staff, role "03": product sales           (salesAccount, order type 3)
 *   13900000000 / 123456  customer, role "00", salesman 13800000003
 * Article ids: about 1-3; news type 1: 101-115, type 2: 201-204, type 3: 301-304;
 *   experience shares 401-412 (4 in each experience category "21", "22", "23");
 *   cases 501-515; products 601-618 (two in each product category "1".."7", "9", "10").
 * Also 3 banners and 6 client logos. Codes made by /system/valicode are printed as
 * "valicode <mobile> <code>" on stdout (the stand-in of the SMS gateway).
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PREFIX = "/zhong";
    private static final int[] COLOURS = {0x3F7FBF, 0x4CAF50, 0xE08A2E, 0x9C5BB5, 0xD0504B, 0x2E9E9E, 0x7A8C3A};
    /** Paths that need the mt-token / mt-id headers of a logged-in user. */
    private static final List<String> LOGIN_PATHS = Arrays.asList("/member/info", "/member/updateInfo",
            "/member/updatePwd", "/feedback/save", "/member/collect", "/member/collectList", "/order/save",
            "/order/list", "/order/info", "/order/complate", "/order/unreadCount", "/image/upload",
            "/system/memberList", "/system/checkFlg");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Random mRandom = new Random();
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, String[]> mCodes = new HashMap<>();
    private final List<Article> mArticles = new ArrayList<>();
    private final List<String[]> mCategories = new ArrayList<>();
    private final List<String[]> mExpCategories = new ArrayList<>();
    private final List<String[]> mLogos = new ArrayList<>();
    private final List<String[]> mBanners = new ArrayList<>();
    private final List<Order> mOrders = new ArrayList<>();
    private final Map<String, Set<String>> mFavourites = new HashMap<>();
    private final List<String> mFeedbacks = new ArrayList<>();
    private final Map<String, Part> mFiles = new HashMap<>();
    private final Map<String, Integer> mPlaceholders = new HashMap<>();
    private long mMemberListTime = System.currentTimeMillis();
    private int mNextUserId = 1;
    private int mNextOrderId = 1;
    private int mNextFileId = 1;

    private static class User {
        String id, mobile, password, nickname, thumb, role, email, position, companyName, salesman;
        String jpushCode = "", token = "";
    }

    private static class Article {
        String id, kind, cate, title, image, time;
    }

    private static class Order {
        int id, type, status;
        String sn, time, mobile, content, imgs, departContent = "", departImgs = "", departs = "", contacts;
    }

    /** A multipart part, also an uploaded or placeholder file. */
    private static class Part {
        String fileName, contentType;
        byte[] data;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        seed();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + PREFIX;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The last code "sent" to this number by /system/valicode and not used yet, or null. */
    public synchronized String lastValicode(String mobile) {
        String[] code = mCodes.get(mobile);
        return code == null ? null : code[0];
    }

    /** The user's fields as in the login reply (token = the latest one) plus "password" (MD5), or null. */
    public synchronized Map<String, String> user(String mobile) {
        User u = mUsers.get(mobile);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : loginShape(u, u.token, "http://127.0.0.1:" + getPort()).entrySet()) {
            m.put(e.getKey(), String.valueOf(e.getValue()));
        }
        m.put("password", u.password);
        return m;
    }

    /** Every order, oldest first: orderId, orderSn, type, status, createTime, mobile, memberContent,
     * memberImgs, departContent, departImgs, departs, contacts. */
    public synchronized List<Map<String, Object>> orders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : mOrders) {
            list.add(obj("orderId", o.id, "orderSn", o.sn, "type", o.type, "status", o.status, "createTime", o.time,
                    "mobile", o.mobile, "memberContent", o.content, "memberImgs", o.imgs, "departContent",
                    o.departContent, "departImgs", o.departImgs, "departs", o.departs, "contacts", o.contacts));
        }
        return list;
    }

    /** Article ids the user has in favourites. */
    public synchronized Set<String> favourites(String mobile) {
        Set<String> set = mFavourites.get(mobile);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    /** Feedback texts in the order they came. */
    public synchronized List<String> feedbacks() {
        return new ArrayList<>(mFeedbacks);
    }

    // ------------------------------------------------------------------ seed

    private void seed() {
        String pwd = md5("123456");
        addUser("13800000001", pwd, "质保期内客服", "01", "售后服务部", "客服专员", "service1@example.com", "");
        addUser("13800000002", pwd, "备件客服", "02", "售后服务部", "客服专员", "service2@example.com", "");
        addUser("13800000003", pwd, "销售经理", "03", "销售部", "销售经理", "sales@example.com", "");
        addUser("13900000000", pwd, "测试客户", "00", "示例饮料有限公司", "采购经理", "customer@example.com",
                "13800000003");
        for (User u : mUsers.values()) {
            u.thumb = placeholder("avatar-" + u.id);
        }
        String[] about = {"公司简介", "企业文化", "联系我们"};
        for (int i = 0; i < about.length; i++) {
            addArticle(1 + i, "about", "", about[i], i);
        }
        for (int i = 0; i < 15; i++) {
            addArticle(101 + i, "news1", "", "公司新闻第" + (i + 1) + "期", i);
            addArticle(501 + i, "case", "", "客户案例" + (i + 1), i);
        }
        for (int i = 0; i < 4; i++) {
            addArticle(201 + i, "news2", "", "行业动态第" + (i + 1) + "期", i);
            addArticle(301 + i, "news3", "", "员工风采第" + (i + 1) + "期", i);
        }
        String[][] expCates = {{"21", "灌装设备维护"}, {"22", "水处理设备维护"}, {"23", "包装设备维护"}};
        for (int c = 0; c < expCates.length; c++) {
            mExpCategories.add(new String[]{expCates[c][0], placeholder("expcat-" + expCates[c][0]), expCates[c][1]});
            for (int i = 0; i < 4; i++) {
                addArticle(401 + c * 4 + i, "exp", expCates[c][0], expCates[c][1] + "经验" + (i + 1), c * 4 + i);
            }
        }
        String[][] cates = {{"1", "碳酸饮料线"}, {"2", "果汁线"}, {"3", "啤酒线"}, {"4", "水线"}, {"5", "调味品生产线"},
                {"6", "汽酒生产线"}, {"7", "整厂交钥匙"}, {"9", "单机设备介绍"}, {"10", "领先技术设备"}};
        for (int c = 0; c < cates.length; c++) {
            mCategories.add(new String[]{cates[c][0], placeholder("cat-" + cates[c][0]), cates[c][1]});
            addArticle(601 + c * 2, "product", cates[c][0], cates[c][1] + "标准型", c);
            addArticle(602 + c * 2, "product", cates[c][0], cates[c][1] + "高速型", c);
        }
        String[] logos = {"华东饮料集团", "西部啤酒有限公司", "南方果汁厂", "北方矿泉水公司", "东海调味品厂", "山城汽酒公司"};
        for (int i = 0; i < logos.length; i++) {
            mLogos.add(new String[]{logos[i], placeholder("logo-" + (i + 1))});
        }
        String[] bannerArticles = {"101", "501", "601"};
        for (int i = 0; i < bannerArticles.length; i++) {
            mBanners.add(new String[]{placeholder("banner-" + (i + 1)), PREFIX + "/page/" + bannerArticles[i] + ".html"});
        }
    }

    private void addUser(String mobile, String password, String nickname, String role, String company,
                         String position, String email, String salesman) {
        User u = new User();
        u.id = String.valueOf(mNextUserId++);
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        u.thumb = "";
        u.role = role;
        u.companyName = company;
        u.position = position;
        u.email = email;
        u.salesman = salesman;
        mUsers.put(mobile, u);
    }

    private void addArticle(int id, String kind, String cate, String title, int daysAgo) {
        Article a = new Article();
        a.id = String.valueOf(id);
        a.kind = kind;
        a.cate = cate;
        a.title = title;
        a.image = placeholder("a" + id);
        Calendar c = Calendar.getInstance();
        c.set(2016, Calendar.JUNE, 30, 9, 30, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        a.time = mTimeFormat.format(c.getTime());
        mArticles.add(a);
    }

    /** Registers a solid-colour placeholder PNG and returns its path; urls get "http://host" in front. */
    private String placeholder(String name) {
        mPlaceholders.put(name + ".png", COLOURS[mPlaceholders.size() % COLOURS.length]);
        return PREFIX + "/files/" + name + ".png";
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            byte[] request = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.length() == 0 ? "127.0.0.1:" + getPort() : host);
            String path = ex.getRequestURI().getPath();
            Object reply;
            synchronized (this) {
                reply = path.startsWith(PREFIX + "/files/") ? mFiles.get(file(path.substring(PREFIX.length() + 7)))
                        : path.startsWith(PREFIX + "/page/") ? articlePage(path.substring(PREFIX.length() + 6), base)
                        : route(path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), base, request);
            }
            if (reply instanceof Part) {
                type = ((Part) reply).contentType;
                body = ((Part) reply).data;
            } else if (reply == null) {
                status = 404;
                type = "text/html;charset=UTF-8";
                body = "<html><body><p>页面不存在</p></body></html>".getBytes(UTF8);
            } else {
                body = ((String) reply).getBytes(UTF8);
                type = ((String) reply).startsWith("<") ? "text/html;charset=UTF-8" : type;
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = err(500, "服务器错误").getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
        ex.close();
    }

    /** Answers one API call with the JSON text of the reply. */
    private String route(String path, Map<String, String> q, Headers headers, String base, byte[] body) {
        User me = caller(headers);
        String p = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        if (me == null && LOGIN_PATHS.contains(p)) return err(401, "请先登录");
        int start = num(q, "pageStart", 0);
        int size = num(q, "pageSize", 10);
        switch (p) {
            case "/system/index":
                return ok(obj("qineiAccount", staff("01"), "qiwaiAccount", staff("02"), "salesAccount", staff("03"),
                        "bannerList", rows(mBanners, base, "image", "url")));
            case "/article/about":
                return ok(articles("about", null, me, base, 0, Integer.MAX_VALUE));
            case "/article/news":
                return ok(articles("news" + val(q, "type"), null, me, base, start, size));
            case "/article/exps":
                return ok(articles("exp", val(q, "cateId"), me, base, start, size));
            case "/article/cases":
                return ok(articles("case", null, me, base, start, size));
            case "/article/products":
                return ok(articles("product", val(q, "cateId"), me, base, 0, Integer.MAX_VALUE));
            case "/article/logos":
                return ok(page(rows(mLogos, base, "name", "image"), start, num(q, "pageSize", 100)));
            case "/category/list":
                return ok(rows(mCategories, base, "id", "image", "name"));
            case "/category/exps":
                return ok(rows(mExpCategories, base, "id", "image", "name"));
            case "/member/login":
                return login(q, base);
            case "/system/valicode":
                return valicode(q);
            case "/member/reg":
                return register(q);
            case "/member/forgetPwd":
                return forgetPassword(q);
            case "/member/userInfo": {
                User u = mUsers.get(val(q, "mobile"));
                return u == null ? err(404, "用户不存在") : ok(obj("id", u.id, "mobile", u.mobile, "nickname",
                        u.nickname, "thumb", abs(u.thumb, base), "role", u.role, "companyName", u.companyName,
                        "position", u.position));
            }
            case "/member/info":
                return ok(loginShape(me, headers.getFirst("mt-token"), base));
            case "/member/updateInfo":
                return updateInfo(q, me);
            case "/member/updatePwd":
                if (!me.password.equalsIgnoreCase(val(q, "oldPwd"))) return err(400, "原密码错误");
                if (val(q, "newPwd").length() == 0) return err(400, "请输入新密码");
                me.password = val(q, "newPwd").toLowerCase();
                return ok("密码修改成功");
            case "/feedback/save":
                if (val(q, "content").length() == 0) return err(400, "请输入反馈内容");
                mFeedbacks.add(val(q, "content"));
                return ok("感谢您的反馈");
            case "/member/collect": {
                Article a = article(val(q, "id"));
                if (a == null) return err(404, "内容不存在");
                if (favouritesOf(me).remove(a.id)) return ok("已取消收藏");
                favouritesOf(me).add(a.id);
                return ok("收藏成功");
            }
            case "/member/collectList": {
                List<Object> list = new ArrayList<>();
                for (String id : favouritesOf(me)) {
                    list.add(item(article(id), me, base));
                }
                return ok(page(list, start, size));
            }
            case "/order/save":
                return saveOrder(q, me);
            case "/order/list":
                return orderList(num(q, "type", 0), me, base, start, size);
            case "/order/info": {
                Order o = order(val(q, "orderId"));
                if (o == null) return err(404, "订单不存在");
                if (!sees(me, o)) return err(403, "无权查看该订单");
                return ok(obj("orderSn", o.sn, "createTime", o.time, "type", o.type, "memberContent", o.content,
                        "memberImgs", o.imgs, "departContent", o.departContent, "departImgs", o.departImgs));
            }
            case "/order/complate": {
                Order o = order(val(q, "orderId"));
                if (o == null) return err(404, "订单不存在");
                if ("00".equals(me.role)) return err(403, "无权操作该订单");
                if (o.status != 0) return err(400, "订单已完成");
                o.status = 1;
                o.departContent = val(q, "content");
                o.departImgs = val(q, "imgs");
                o.departs = val(q, "departs");
                return ok("操作成功");
            }
            case "/order/unreadCount": {
                int[] n = new int[4];
                for (Order o : mOrders) {
                    if (o.status == 0 && sees(me, o)) {
                        n[o.type]++;
                    }
                }
                return ok(obj("type1", n[1], "type2", n[2], "type3", n[3]));
            }
            case "/image/upload":
                return upload(q, me, headers.getFirst("Content-Type"), base, body);
            case "/system/memberList": {
                List<Object> list = new ArrayList<>();
                for (User u : mUsers.values()) {
                    list.add(obj("mobile", u.mobile, "nickname", u.nickname, "thumb", abs(u.thumb, base)));
                }
                return ok(list);
            }
            case "/system/checkFlg":
                return ok(String.valueOf(mMemberListTime));
            default:
                return err(404, "接口不存在");
        }
    }

    // ------------------------------------------------------------------ members

    private User caller(Headers headers) {
        String token = headers.getFirst("mt-token");
        String mobile = token == null ? null : mSessions.get(token);
        User u = mobile == null ? null : mUsers.get(mobile);
        return u != null && u.id.equals(headers.getFirst("mt-id")) ? u : null;
    }

    private Map<String, Object> loginShape(User u, String token, String base) {
        return obj("id", u.id, "mobile", u.mobile, "nickname", u.nickname, "thumb", abs(u.thumb, base),
                "role", u.role, "email", u.email, "position", u.position, "companyName", u.companyName,
                "jpushCode", u.jpushCode, "token", token, "salesman", u.salesman);
    }

    private String login(Map<String, String> q, String base) {
        User u = mUsers.get(val(q, "mobile"));
        if (val(q, "mobile").length() == 0) return err(400, "请输入手机号");
        if (u == null) return err(400, "用户不存在");
        if (!u.password.equalsIgnoreCase(val(q, "password"))) return err(400, "密码错误");
        if (q.containsKey("jpushCode")) {
            u.jpushCode = val(q, "jpushCode");
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(u.token, u.mobile);
        return ok(loginShape(u, u.token, base));
    }

    /** type 1: for registering (number not yet known), 2: for a forgotten password (number known). */
    private String valicode(Map<String, String> q) {
        String mobile = val(q, "mobile");
        String type = val(q, "type");
        if (mobile.length() == 0) return err(400, "请输入手机号");
        if (!type.equals("1") && !type.equals("2")) return err(400, "验证码类型错误");
        if (type.equals("1") && mUsers.containsKey(mobile)) return err(400, "该手机号已注册");
        if (type.equals("2") && !mUsers.containsKey(mobile)) return err(400, "该手机号未注册");
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(mobile, new String[]{code, type});
        System.out.println("valicode " + mobile + " " + code);
        System.out.flush();
        return ok("验证码已发送");
    }

    /** Checks and uses up the code sent to this number for the given purpose. */
    private boolean takeCode(String mobile, String code, String type) {
        String[] sent = mCodes.get(mobile);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(type)) return false;
        mCodes.remove(mobile);
        return true;
    }

    private String register(Map<String, String> q) {
        String mobile = val(q, "mobile");
        if (mobile.length() == 0 || val(q, "password").length() == 0) return err(400, "请输入手机号和密码");
        if (mUsers.containsKey(mobile)) return err(400, "该手机号已注册");
        if (!takeCode(mobile, val(q, "valicode"), "1")) return err(400, "验证码错误");
        String nickname = val(q, "nickname").length() > 0 ? val(q, "nickname") : mobile;
        addUser(mobile, val(q, "password").toLowerCase(), nickname, "00", "", "", "", staff("03"));
        mMemberListTime = System.currentTimeMillis();
        return ok("注册成功");
    }

    private String forgetPassword(Map<String, String> q) {
        User u = mUsers.get(val(q, "mobile"));
        if (u == null) return err(400, "该手机号未注册");
        if (val(q, "password").length() == 0) return err(400, "请输入新密码");
        if (!takeCode(u.mobile, val(q, "valicode"), "2")) return err(400, "验证码错误");
        u.password = val(q, "password").toLowerCase();
        return ok("密码重置成功");
    }

    /** Changes the fields given; a nickname change also changes the member list. */
    private String updateInfo(Map<String, String> q, User me) {
        if (q.containsKey("nickname")) {
            me.nickname = val(q, "nickname");
            mMemberListTime = System.currentTimeMillis();
        }
        me.companyName = q.containsKey("companyName") ? val(q, "companyName") : me.companyName;
        me.position = q.containsKey("position") ? val(q, "position") : me.position;
        me.email = q.containsKey("email") ? val(q, "email") : me.email;
        for (String key : Arrays.asList("nickname", "companyName", "position", "email")) {
            if (q.containsKey(key)) return ok("修改成功");
        }
        return err(400, "没有要修改的内容");
    }

    /** The phones of the staff with this role, comma-separated. */
    private String staff(String role) {
        StringBuilder sb = new StringBuilder();
        for (User u : mUsers.values()) {
            if (role.equals(u.role)) {
                sb.append(sb.length() > 0 ? "," : "").append(u.mobile);
            }
        }
        return sb.toString();
    }

    private Set<String> favouritesOf(User me) {
        if (!mFavourites.containsKey(me.mobile)) {
            mFavourites.put(me.mobile, new LinkedHashSet<>());
        }
        return mFavourites.get(me.mobile);
    }

    // ------------------------------------------------------------------ orders

    /** Order type 1: out of warranty and spare parts (staff role 02), 2: in warranty (01), 3: products (03). */
    private String saveOrder(Map<String, String> q, User me) {
        int type = num(q, "type", 0);
        if (type < 1 || type > 3) return err(400, "订单类型错误");
        Order o = new Order();
        o.id = mNextOrderId++;
        o.type = type;
        Date now = new Date();
        o.time = mTimeFormat.format(now);
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", o.id);
        o.mobile = me.mobile;
        o.content = val(q, "content");
        o.imgs = val(q, "imgs");
        o.contacts = staff(type == 1 ? "02" : type == 2 ? "01" : "03");
        mOrders.add(o);
        return ok("提交成功");
    }

    /** A customer sees its own orders, staff see all. */
    private boolean sees(User me, Order o) {
        return !"00".equals(me.role) || o.mobile.equals(me.mobile);
    }

    /** Newest first; pageStart is a page index here. */
    private String orderList(int type, User me, String base, int start, int size) {
        List<Object> list = new ArrayList<>();
        for (int i = mOrders.size() - 1; i >= 0; i--) {
            Order o = mOrders.get(i);
            if (o.type == type && sees(me, o)) {
                // an order placed from a product page carries the product id as its content
                Article a = article(o.content);
                boolean product = a != null && "product".equals(a.kind);
                list.add(obj("orderId", o.id, "orderSn", o.sn, "contacts", o.contacts, "status", o.status,
                        "createTime", o.time, "url", product ? base + PREFIX + "/page/" + a.id + ".html" : "",
                        "collectionFlg", product && favouritesOf(me).contains(a.id) ? 1 : 0,
                        "id", product ? a.id : "", "goodsName", product ? a.title : ""));
            }
        }
        return ok(page(list, start * size, size));
    }

    private Order order(String id) {
        for (Order o : mOrders) {
            if (String.valueOf(o.id).equals(id)) return o;
        }
        return null;
    }

    // ------------------------------------------------------------------ uploads, files, pages

    /** Keeps the "img" file part and answers its url; type "thumb" makes it the caller's avatar. */
    private String upload(Map<String, String> q, User me, String contentType, String base, byte[] body) {
        Map<String, Part> parts = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")
                ? multipart(body, contentType) : new HashMap<>();
        Part img = parts.get("img");
        if (img == null || img.data.length == 0) return err(400, "请选择图片");
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(img.fileName == null ? "" : img.fileName);
        String name = "upload-" + (mNextFileId++) + (m.find() ? "." + m.group(1).toLowerCase() : ".jpg");
        if (img.contentType == null || img.contentType.startsWith("application/octet-stream")) {
            img.contentType = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        }
        mFiles.put(name, img);
        String url = base + PREFIX + "/files/" + name;
        String kind = parts.containsKey("type") ? new String(parts.get("type").data, UTF8).trim() : val(q, "type");
        if ("thumb".equals(kind)) {
            me.thumb = url;
            mMemberListTime = System.currentTimeMillis();
        }
        return ok(url);
    }

    /** Makes a placeholder's PNG on first use; returns the name, which may not be kept. */
    private String file(String name) {
        if (!mFiles.containsKey(name) && mPlaceholders.containsKey(name)) {
            BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, mPlaceholders.get(name));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Part png = new Part();
            png.contentType = "image/png";
            png.data = out.toByteArray();
            mFiles.put(name, png);
        }
        return name;
    }

    /** A plain HTML page for /page/<id>.html, or null. */
    private String articlePage(String name, String base) {
        Article a = name.endsWith(".html") ? article(name.substring(0, name.length() - 5)) : null;
        if (a == null) return null;
        String t = a.title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t
                + "</h3><p>" + a.time + "</p><img src=\"" + base + a.image + "\" width=\"100%\"><p>" + t
                + "的正文：这里是一段示例文字，介绍相关的设备、服务与经验。</p></body></html>";
    }

    /** Splits a multipart/form-data body into its parts by name; binary-safe. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        Matcher bm = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
        if (!bm.find()) return parts;
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] first = ("--" + boundary).getBytes(UTF8);
        byte[] next = ("\r\n--" + boundary).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            int headerEnd = indexOf(body, blank, start);
            int end = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + 4);
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-' || end < 0) break;
            String head = new String(body, start, headerEnd - start, UTF8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                Part part = new Part();
                Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                part.fileName = fileName.find() ? fileName.group(1) : null;
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                part.contentType = type.find() ? type.group(1) : null;
                part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
                parts.put(name.group(1), part);
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ lists

    private Article article(String id) {
        for (Article a : mArticles) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    private Map<String, Object> item(Article a, User me, String base) {
        return obj("id", a.id, "title", a.title, "image", base + a.image, "url", base + PREFIX + "/page/" + a.id
                + ".html", "createTime", a.time, "collectionFlg", me != null && favouritesOf(me).contains(a.id) ? 1 : 0);
    }

    /** Articles of one kind, of one category unless cate is null or empty, from item offset start. */
    private List<Object> articles(String kind, String cate, User me, String base, int start, int size) {
        List<Object> list = new ArrayList<>();
        for (Article a : mArticles) {
            if (a.kind.equals(kind) && (cate == null || cate.length() == 0 || cate.equals(a.cate))) {
                list.add(item(a, me, base));
            }
        }
        return page(list, start, size);
    }

    private static List<Object> page(List<Object> list, int start, int size) {
        int from = Math.max(0, Math.min(start, list.size()));
        return new ArrayList<>(list.subList(from, (int) Math.min((long) from + Math.max(size, 0), list.size())));
    }

    /** Seeded rows as objects with these keys; paths get "http://host" in front. */
    private static List<Object> rows(List<String[]> rows, String base, String... keys) {
        List<Object> list = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                m.put(keys[i], abs(row[i], base));
            }
            list.add(m);
        }
        return list;
    }

    // ------------------------------------------------------------------ small helpers

    private static String abs(String path, String base) {
        return path.startsWith("/") ? base + path : path;
    }

    /** Query parameters, URL-decoded as UTF-8; the first of a repeated key wins. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (pair.length() > 0 && !q.containsKey(key)) {
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String val(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key).trim() : "";
    }

    private static int num(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(val(q, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String ok(Object data) {
        return json(obj("code", 200, "data", data));
    }

    private static String err(int code, String message) {
        return json(obj("code", code, "data", message));
    }

    // ------------------------------------------------------------------ JSON writer

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        json(sb, value);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map || v instanceof Collection) {
            boolean isMap = v instanceof Map;
            sb.append(isMap ? '{' : '[');
            int i = 0;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                sb.append(i++ > 0 ? "," : "");
                if (isMap) {
                    json(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    sb.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                json(sb, o);
            }
            sb.append(isMap ? '}' : ']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
