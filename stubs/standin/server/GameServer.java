// Stand-in for the game's server: a small HTTP server on loopback (the JDK's com.sun.net.httpserver) answering every address of COMMON_URL and Constants in the shapes the client parses; accounts, SMS codes, bound phones and orders live in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.api.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Recorder;

public final class GameServer {

    /** The key of THIRD_SDK_MAP's v_n: the first 8 characters of the manifest's APP_SECRECT (h5secret2024). */
    private static final String DES_KEY = "h5secret";
    private static final String GAME_PAGE = "/h5/game.html";
    private static final String PREPAY_PAGE = "/page/prepay";
    private static final String PAY_PREFIX = path(Constants.Pay.PAY_URL);
    private static final String GAME_SCRIPT = """
            <p id="state">Waiting for the bridge</p>
            <script>
            function show(t) { document.getElementById('state').textContent = t; }
            function checkOrderState() { show('Order state checked'); }
            function closeOrderFrame() { show('Order frame closed'); }
            function start(bridge) {
              bridge.registerHandler('registJSInitial', function (d, cb) {
                show('Started, stored accounts: ' + JSON.parse(d).user_info.length); if (cb) cb('ok'); });
              bridge.registerHandler('thirdPartyLogins', function (d, cb) {
                show('Channel account: ' + JSON.parse(d).user_name); if (cb) cb('ok'); });
              bridge.registerHandler('checkOrderState', function (d, cb) { checkOrderState(); if (cb) cb('ok'); });
              bridge.registerHandler('closeOrderFrame', function (d, cb) { closeOrderFrame(); if (cb) cb('ok'); });
            }
            if (window.WebViewJavascriptBridge) start(window.WebViewJavascriptBridge);
            else document.addEventListener('WebViewJavascriptBridgeReady',
                function () { start(window.WebViewJavascriptBridge); }, false);
            </script>
            """;

    private interface Route {
        /** A JSONObject answers as JSON, a String as an HTML page. */
        Object answer(Map<String, String> p) throws Exception;
    }

    private static final class Account {
        String password;
        String tel;
        final String uid;
        boolean fresh = true; // signed up and not yet asked about a bound phone

        Account(String password, String uid) {
            this.password = password;
            this.uid = uid;
        }
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>(); // name -> password as the client sent it
    private static final Map<String, String> smsCodes = new HashMap<>(); // tel -> the code handed out
    private static final Map<String, String[]> channelAccounts = new HashMap<>(); // channel unique id -> name, plain password
    private static final Map<String, JSONObject> orders = new HashMap<>(); // jh_trade_no -> order data and paid
    private static final Random random = new Random();
    private static boolean floatWidgetOn = true;
    private static HttpServer server;

    static {
        page(COMMON_URL.LOGIN_WEB, "Login page");
        page(COMMON_URL.URL_USER_CNTER, "User centre");
        page(COMMON_URL.CUSTOMER_SERVICE, "Customer service");
        page(COMMON_URL.URL_ACTIVITY, "Activity");
        page(COMMON_URL.GIFT, "Gift");
        page(COMMON_URL.HOME_PAGE, "Home page");
        page(COMMON_URL.URL_PAY, "Pay page");
        routes.put(GAME_PAGE, p -> html("Game page", GAME_SCRIPT));
        routes.put(PREPAY_PAGE, GameServer::prepay);
        routes.put(path(COMMON_URL.URL_INTERFACE), p -> ret(1, "content", COMMON_URL.BASE + GAME_PAGE));
        routes.put(path(COMMON_URL.TT_LOG), GameServer::ttLog);
        routes.put(path(COMMON_URL.THIRD_SDK_MAP), GameServer::thirdSdkMap);
        routes.put(path(COMMON_URL.UNION_REST_PASSWORD), GameServer::changePassword);
        routes.put(path(COMMON_URL.BIND_TEL), GameServer::bindTel);
        routes.put(path(COMMON_URL.CHECK_BOUND_PHONE), GameServer::checkBoundPhone);
        routes.put(path(Constants.URL.LOGIN), GameServer::login);
        routes.put(path(Constants.URL.SIGN_UP), GameServer::signUp);
        routes.put(path(Constants.URL.GET_QUICK_SIGN_UP_INFO),
                p -> ret(1, "content", freshName("yw") + "|" + randomText(8)));
        routes.put(path(Constants.URL.SEND_CODE), GameServer::sendCode);
        routes.put(path(Constants.URL.VALIDATE_SMS_CODE),
                p -> codeOk(p) ? ret(1, "msg", "验证通过") : ret(0, "msg", "验证码错误"));
        routes.put(path(Constants.URL.RESET_PWD), GameServer::resetPassword);
        routes.put(path(Constants.URL.GET_CONFIG), p -> ret(1, "content", new JSONObject()
                .put("bulletin_board", "<h3>Bulletin</h3><p>Welcome to the game.</p>")));
        routes.put(path(Constants.URL.FLOAT_WIDGET_SETTING), p -> ret(1, "content", new JSONObject()
                .put("float_widget", floatWidgetOn).put("account", true).put("gift", true).put("activity", true)
                .put("home_page", true).put("new_game", false)));
        routes.put(path(Constants.Pay.CHECKING_ORDER_URL), GameServer::checkOrder);
    }

    private GameServer() {
    }

    /** Starts the server once, on 127.0.0.1 at the port of sdk.server.base. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    URI.create(COMMON_URL.BASE).getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", GameServer::handle);
        server.start();
    }

    /** The SMS code last handed out for the phone number, or null. */
    public static synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    /** A test's own call: marks an order paid; false when there is no such order. */
    public static synchronized boolean markPaid(String tradeNo) throws JSONException {
        JSONObject order = orders.get(tradeNo);
        if (order != null) {
            order.put("paid", true);
        }
        return order != null;
    }

    /** A test's own call: whether FLOAT_WIDGET_SETTING switches the float widget on. */
    public static synchronized void setFloatWidget(boolean on) {
        floatWidgetOn = on;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            Map<String, String> p = params(exchange);
            synchronized (GameServer.class) {
                Route route = routes.get(path);
                answer = route != null ? route.answer(p)
                        : path.startsWith(PAY_PREFIX) ? order(path.substring(PAY_PREFIX.length()), p) : null;
            }
        } catch (Exception e) {
            status = 500;
            answer = e.toString();
        }
        if (answer == null) {
            status = 404;
            answer = "Not found: " + path;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof JSONObject
                ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query and the form-encoded body together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static Object login(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("user_name"));
        if (account == null) {
            return ret(0, "msg", "账号不存在");
        }
        if (!account.password.equals(p.get("password"))) {
            return ret(0, "msg", "密码错误");
        }
        return ret(1, "content", UUID.randomUUID().toString().replace("-", "")).put("msg", "登录成功");
    }

    private static Object signUp(Map<String, String> p) throws JSONException {
        String name = p.get("user_name");
        String password = p.get("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return ret(0, "msg", "用户名或密码为空");
        }
        if (accounts.containsKey(name)) {
            return ret(0, "msg", "用户名已被注册");
        }
        return ret(1, "msg", new JSONObject().put("user_id", add(name, password).uid));
    }

    private static Object sendCode(Map<String, String> p) throws JSONException {
        String tel = p.get("tel_num");
        if (tel == null || !tel.matches("1\\d{10}")) {
            return ret(0, "msg", "手机号格式不正确");
        }
        Account bound = byTel(tel);
        if ("reset".equals(p.get("type")) && bound == null) {
            return ret(0, "msg", "该手机号未绑定账号");
        }
        if ("bind".equals(p.get("type")) && bound != null) {
            return ret(0, "msg", "该手机号已绑定账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        return ret(1, "content", code).put("msg", "验证码已发送");
    }

    private static Object resetPassword(Map<String, String> p) throws JSONException {
        if (!codeOk(p)) {
            return ret(0, "msg", "验证码错误");
        }
        Account account = byTel(p.get("tel_num"));
        if (account == null) {
            return ret(0, "msg", "该手机号未绑定账号");
        }
        account.password = p.get("password");
        smsCodes.remove(p.get("tel_num"));
        return ret(1, "msg", "密码已重置");
    }

    private static Object bindTel(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("user_name"));
        if (account == null) {
            return ret(0, "msg", "账号不存在");
        }
        if (!codeOk(p)) {
            return ret(0, "msg", "验证码错误");
        }
        if (byTel(p.get("tel_num")) != null) {
            return ret(0, "msg", "该手机号已绑定账号");
        }
        account.tel = p.get("tel_num");
        smsCodes.remove(account.tel);
        return ret(1, "msg", "绑定成功");
    }

    private static Object checkBoundPhone(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("user_name"));
        if (account == null) {
            return ret(0, "msg", "账号不存在");
        }
        boolean fresh = account.fresh;
        account.fresh = false;
        return ret(1, "msg", account.tel != null ? "账号已绑定" : fresh ? "账号未绑定但刚注册" : "账号未绑定");
    }

    /** The sign is the MD5 of cur_password, new_password, time and user_name, as UserAction.unionResetPassword makes it. */
    private static Object changePassword(Map<String, String> p) throws Exception {
        String signed = "cur_password=" + p.get("cur_password") + "&new_password=" + p.get("new_password")
                + "&time=" + p.get("time") + "&user_name=" + p.get("user_name");
        if (p.get("time") == null || !md5(signed).equals(p.get("sign"))) {
            return ret(0, "msg", "签名错误");
        }
        Account account = accounts.get(p.get("user_name"));
        if (account == null || !account.password.equals(p.get("cur_password"))) {
            return ret(0, "msg", "原密码错误");
        }
        account.password = p.get("new_password");
        return ret(1, "content", "修改密码成功");
    }

    /** Maps a channel account to an account here; the password goes DES-encrypted, as UserAction.generatePassword's input. */
    private static Object thirdSdkMap(Map<String, String> p) throws Exception {
        String id = p.get("unique_id");
        if (id == null || id.isEmpty()) {
            return ret(0, "msg", "缺少渠道账号");
        }
        String[] mapped = channelAccounts.get(id);
        if (mapped == null) {
            mapped = new String[] {freshName("tp"), randomText(8)};
            add(mapped[0], md5(mapped[1] + md5(mapped[1])));
            channelAccounts.put(id, mapped);
        }
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        String secret = Base64.getEncoder().encodeToString(des.doFinal(mapped[1].getBytes(StandardCharsets.UTF_8)));
        return ret(1, "content", new JSONObject().put("a_n", mapped[0]).put("v_n", secret));
    }

    private static Object ttLog(Map<String, String> p) throws JSONException {
        Recorder.record("tt_log " + p.get("type") + " " + p.get("user_id"));
        return ret(1, "msg", "ok");
    }

    /** A new unpaid order for the pay type; order_data is the (URL-encoded) JSON of the order. */
    private static Object order(String payType, Map<String, String> p) throws Exception {
        String data = p.get("order_data");
        JSONObject order = new JSONObject(data.startsWith("{") ? data : URLDecoder.decode(data, "UTF-8"));
        int fee = order.optInt("total_fee");
        if (fee <= 0) {
            return ret(0, "msg", "订单金额错误");
        }
        String tradeNo = "JH" + System.currentTimeMillis() + orders.size();
        orders.put(tradeNo, order.put("pay_type", payType).put("paid", false));
        String url = COMMON_URL.BASE + PREPAY_PAGE + "?jh_trade_no=" + tradeNo;
        return ret(1, "msg", "下单成功").put("jh_trade_no", tradeNo).put("url", url).put("order", url)
                .put("post_params", "jh_trade_no=" + tradeNo + "&total_fee=" + fee);
    }

    private static Object checkOrder(Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(p.get("order_sn"));
        return order == null ? ret(0, "msg", "订单不存在").put("content", "0")
                : ret(1, "content", order.getBoolean("paid") ? "1" : "0");
    }

    private static Object prepay(Map<String, String> p) throws JSONException {
        String tradeNo = p.get("jh_trade_no");
        JSONObject order = orders.get(tradeNo);
        return html("Payment", order == null ? "<p>No such order</p>"
                : String.format("<p>Order %s: %.2f yuan, %s</p>", tradeNo, order.optInt("total_fee") / 100.0,
                order.getBoolean("paid") ? "paid" : "unpaid"));
    }

    private static boolean codeOk(Map<String, String> p) {
        String code = smsCodes.get(p.get("tel_num"));
        return code != null && code.equals(p.get("code"));
    }

    private static Account byTel(String tel) {
        for (Account account : accounts.values()) {
            if (tel != null && tel.equals(account.tel)) {
                return account;
            }
        }
        return null;
    }

    private static Account add(String name, String password) {
        Account account = new Account(password, String.valueOf(100001 + accounts.size()));
        accounts.put(name, account);
        return account;
    }

    private static String freshName(String prefix) {
        String name;
        do {
            name = prefix + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    private static String randomText(int length) {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static JSONObject ret(int ret, String key, Object value) throws JSONException {
        return new JSONObject().put("ret", ret).put(key, value);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static void page(String url, String title) {
        routes.put(path(url), p -> html(title, ""));
    }

    private static String path(String url) {
        return url.substring(COMMON_URL.BASE.length());
    }
}
