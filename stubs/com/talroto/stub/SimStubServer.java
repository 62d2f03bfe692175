package com.talroto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A plain stand-in for the SDK's sign-in and billing backend, NOT a rebuild of it.
 * It answers the calls of com.talroto.sdk.http.api.HttpManager on 127.0.0.1 from what it is sent and
 * what it holds in memory (accounts, tokens, SMS codes, bound phones, certification, orders), and
 * serves small agreement, policy, user centre (with a password change) and pay pages. No SMS is sent:
 * each code is printed on the console and readable through lastCode(phone). Orders stay unpaid unless
 * markPaid(orderId) is called.
 * Run: main([port]) (default 18620), or start(port) / stop() / reset() from tests in the same JVM.
 */
public class SimStubServer {
    public static final int DEFAULT_PORT = 18620;

    private static class Account {
        String uname;
        String pwd;
        String phone = "";
        boolean certified;
        boolean adult;
    }

    private static class Order {
        String orderId;
        String productName;
        String amount;
        String uname;
        boolean paid;
    }

    private record Reply(int status, String type, String body) {
    }

    private final HttpServer server;
    private final String base;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();   // uname -> account
    private final Map<String, String> tokens = new HashMap<>();      // token -> uname
    private final Map<String, String> codes = new HashMap<>();       // phone|type -> code
    private final Map<String, String> lastCodes = new HashMap<>();   // phone -> last code sent
    private final Map<String, String> phones = new HashMap<>();      // bound phone -> uname
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Object> initValues = new LinkedHashMap<>();

    private SimStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        reset();
    }

    /** Starts a server on the port (0: any free port). */
    public static SimStubServer start(int port) throws IOException {
        SimStubServer s = new SimStubServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SimStubServer s = start(port);
        System.out.println("SIM stub server on " + s.getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Forgets every account, token, code, order and init change. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        codes.clear();
        lastCodes.clear();
        phones.clear();
        orders.clear();
        initValues.clear();
        initValues.put("isShowBindPhoneView", "1");
        initValues.put("isShowFloatView", "1");
        initValues.put("isShowCertView", "1");
        initValues.put("isShowAutoLoginView", "1");
        initValues.put("isShowPureUI", "0");
        initValues.put("minors_login", 0);
        initValues.put("userUrl", base + "sdk/agreement");
        initValues.put("policyUrl", base + "sdk/policy");
        initValues.put("windowsUrl", base + "sdk/user");
        initValues.put("payUrl", base + "sdk/pay");
        initValues.put("payReferer", base);
    }

    /** Changes one field of the init answer (minors_login stays a number). */
    public synchronized void setInitValue(String key, String value) {
        initValues.put(key, initValues.get(key) instanceof Integer ? (Object) Integer.valueOf(value) : value);
    }

    /** Marks an order (made by fetching the pay page) paid; false when there is no such order. */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    /** The last SMS code "texted" to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(readBody(ex.getRequestBody())));
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            System.out.println("[REQ] " + ex.getRequestMethod() + " /" + path);
            synchronized (this) {
                reply = route(path, p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", "error: " + e);
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String path, Map<String, String> p) {
        switch (path) {
            case "sdk/init":
                return answer(200, "初始化成功", obj(initValues));
            case "sdk/login": {
                String uname = p.getOrDefault("uname", ""), pwd = p.getOrDefault("pwd", "");
                if (uname.isEmpty() || pwd.isEmpty()) return answer(201, "账号或密码不能为空", "{}");
                Account acc = find(uname);
                if (acc == null) return answer(202, "账号不存在", "{}");
                if (!acc.pwd.equals(pwd)) return answer(203, "密码错误", "{}");
                return loginAnswer(acc, "登录成功");
            }
            case "sdk/loginByToken": {
                Account acc = find(p.getOrDefault("uname", ""));
                if (acc == null || !acc.uname.equals(tokens.get(p.getOrDefault("token", "")))) {
                    return answer(204, "登录已失效，请重新登录", "{}");
                }
                return loginAnswer(acc, "登录成功");
            }
            case "sdk/register": {
                String uname = p.getOrDefault("uname", ""), pwd = p.getOrDefault("pwd", "");
                if (uname.isEmpty() || pwd.isEmpty()) return answer(201, "账号或密码不能为空", "{}");
                if (find(uname) != null) return answer(205, "该账号已被注册", "{}");
                return loginAnswer(newAccount(uname, pwd), "注册成功");
            }
            case "sdk/getAccount": {
                String uname;
                do {
                    uname = String.format("sim%06d", random.nextInt(1000000));
                } while (find(uname) != null);
                String uinfo = obj(map("vname", uname, "pwd", randomPwd()));
                return answer(200, "获取成功", obj(map("uinfo",
                        Base64.getEncoder().encodeToString(uinfo.getBytes(StandardCharsets.UTF_8)))));
            }
            case "sdk/sendCode":
                return sendCode(p.getOrDefault("phone", ""), p.getOrDefault("type", ""));
            case "sdk/phoneRegister": {
                String phone = p.getOrDefault("phone", ""), pwd = p.getOrDefault("pwd", "");
                if (!isPhone(phone)) return answer(206, "请输入正确的手机号", "{}");
                if (pwd.isEmpty()) return answer(201, "密码不能为空", "{}");
                if (find(phone) != null) return answer(205, "该手机号已注册，请直接登录", "{}");
                if (!takeCode(phone, "1", p.get("code"))) return answer(208, "验证码错误", "{}");
                Account acc = newAccount(phone, pwd);
                bind(acc, phone);
                return loginAnswer(acc, "注册成功");
            }
            case "sdk/loginByPhone": {
                String phone = p.getOrDefault("phone", "");
                if (!isPhone(phone)) return answer(206, "请输入正确的手机号", "{}");
                if (!takeCode(phone, "6", p.get("code"))) return answer(208, "验证码错误", "{}");
                Account acc = phones.containsKey(phone) ? accounts.get(phones.get(phone)) : null;
                if (acc == null) {
                    if (accounts.containsKey(phone)) return answer(205, "该手机号已被其他账号占用", "{}");
                    acc = newAccount(phone, randomPwd());
                    bind(acc, phone);
                }
                return loginAnswer(acc, "登录成功");
            }
            case "sdk/findPassword": {
                String phone = p.getOrDefault("phone", ""), pwd = p.getOrDefault("pwd", "");
                if (!isPhone(phone)) return answer(206, "请输入正确的手机号", "{}");
                if (pwd.isEmpty()) return answer(201, "密码不能为空", "{}");
                if (!phones.containsKey(phone)) return answer(202, "该手机号未绑定账号", "{}");
                if (!takeCode(phone, "3", p.get("code"))) return answer(208, "验证码错误", "{}");
                Account acc = accounts.get(phones.get(phone));
                acc.pwd = pwd;
                return loginAnswer(acc, "密码修改成功");
            }
            case "sdk/bindPhone": {
                Account acc = auth(p);
                if (acc == null) return answer(204, "登录已失效，请重新登录", "{}");
                String phone = p.getOrDefault("phone", "");
                if (!isPhone(phone)) return answer(206, "请输入正确的手机号", "{}");
                if (phones.containsKey(phone)) return answer(207, "该手机号已绑定其他账号", "{}");
                if (!takeCode(phone, "2", p.get("code"))) return answer(208, "验证码错误", "{}");
                bind(acc, phone);
                return answer(200, "绑定成功", "{}");
            }
            case "sdk/certificate":
                return certificate(p);
            case "sdk/pay/query": {
                Order order = orders.get(p.getOrDefault("orderId", ""));
                if (order == null) return answer(210, "订单不存在", "{}");
                return answer(200, order.paid ? "支付成功" : "订单未支付", obj(map("paid", order.paid ? 1 : 0)));
            }
            case "sdk/agreement":
                return page("用户协议", "<p>欢迎使用本游戏服务。注册或登录即表示您同意本协议。</p>"
                        + "<p>请妥善保管账号和密码，勿将账号转借他人。</p>"
                        + "<p>请遵守法律法规，文明游戏。</p>");
            case "sdk/policy":
                return page("隐私政策", "<p>我们只收集提供服务所需的信息：账号、手机号、设备标识和实名认证信息。</p>"
                        + "<p>这些信息只用于登录、找回密码、防沉迷和支付，不会提供给第三方。</p>");
            case "sdk/user":
                return userPage(p);
            case "sdk/user/password": {
                Account acc = auth(p);
                if (acc == null) return answer(204, "登录已失效，请重新登录", "{}");
                String pwd = p.getOrDefault("pwd", "");
                if (pwd.isEmpty()) return answer(201, "密码不能为空", "{}");
                acc.pwd = pwd;
                return answer(200, "密码修改成功", "{}");
            }
            case "sdk/pay":
                return payPage(p);
            default:
                return new Reply(404, "application/json; charset=utf-8",
                        "{\"code\":404,\"msg\":" + quote("接口不存在") + ",\"data\":{}}");
        }
    }

    private Reply sendCode(String phone, String type) {
        if (!isPhone(phone)) return answer(206, "请输入正确的手机号", "{}");
        switch (type) {
            case "1":
                if (find(phone) != null) return answer(205, "该手机号已注册，请直接登录", "{}");
                break;
            case "2":
                if (phones.containsKey(phone)) return answer(207, "该手机号已绑定其他账号", "{}");
                break;
            case "3":
                if (!phones.containsKey(phone)) return answer(202, "该手机号未绑定账号", "{}");
                break;
            case "6":
                break;
            default:
                return answer(201, "验证码类型错误", "{}");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        lastCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " " + type + " " + code);
        return answer(200, "验证码已发送", "{}");
    }

    private Reply certificate(Map<String, String> p) {
        Account acc = auth(p);
        if (acc == null) return answer(204, "登录已失效，请重新登录", "{}");
        String name = p.getOrDefault("name", "").trim(), id = p.getOrDefault("idcard", "").trim();
        if (name.length() < 2) return answer(209, "请输入真实姓名", "{}");
        if (!id.matches("\\d{17}[\\dXx]")) return answer(209, "请输入正确的身份证号", "{}");
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return answer(209, "身份证号中的出生日期不正确", "{}");
        }
        LocalDate today = LocalDate.now();
        if (birth.isAfter(today)) return answer(209, "身份证号中的出生日期不正确", "{}");
        acc.certified = true;
        acc.adult = Period.between(birth, today).getYears() >= 18;
        return answer(200, "实名认证成功", obj(map("is_adult", acc.adult ? 1 : 0)));
    }

    private Reply userPage(Map<String, String> p) {
        Account acc = auth(p);
        if (acc == null) return page("用户中心", "<p>登录已失效，请重新登录</p>");
        return page("用户中心", "<p>账号：" + esc(acc.uname) + "</p>"
                + "<p>绑定手机：" + (acc.phone.isEmpty() ? "未绑定" : esc(acc.phone)) + "</p>"
                + "<p>实名认证：" + (acc.certified ? "已认证" : "未认证") + "</p>"
                + "<button onclick=\"androidUtils.openUserAgreement()\">用户协议</button>"
                + "<button onclick=\"androidUtils.openPrivacyAgreement()\">隐私政策</button>"
                + "<button onclick=\"androidUtils.changeAccountBtn()\">切换账号</button>"
                + "<p><input id=\"pwd\" type=\"password\" placeholder=\"新密码\"></p>"
                + "<button onclick=\"changePwd()\">修改密码</button><p id=\"msg\"></p>"
                // the stand-in changes it first; only then does the SDK save the new password
                + "<script>function changePwd(){var pwd=document.getElementById('pwd').value;"
                + "fetch('user/password',{method:'POST',body:new URLSearchParams({uname:" + quote(acc.uname)
                + ",token:" + quote(p.get("token")) + ",pwd:pwd})}).then(function(r){return r.json()})"
                + ".then(function(j){document.getElementById('msg').textContent=j.msg;"
                + "if(j.code==200)androidUtils.changePassword(pwd)})}</script>");
    }

    private Reply payPage(Map<String, String> p) {
        String orderId = p.getOrDefault("orderId", "");
        if (orderId.isEmpty()) orderId = "SIM" + System.currentTimeMillis() + random.nextInt(1000);
        Order order = orders.get(orderId);
        if (order == null) {
            order = new Order();
            order.orderId = orderId;
            order.productName = p.getOrDefault("productName", "");
            order.amount = p.getOrDefault("amount", "");
            order.uname = p.getOrDefault("uname", "");
            orders.put(orderId, order);
            System.out.println("[ORDER] " + orderId + " " + order.amount + " " + order.uname);
        }
        String enc = URLEncoder.encode(orderId, StandardCharsets.UTF_8);
        String pay = obj(map("payUrl", "weixin://wxpay/bizpayurl?orderId=" + enc,
                "queryUrl", base + "sdk/pay/query?orderId=" + enc));
        return page("支付", "<p>商品：" + esc(order.productName) + "</p>"
                + "<p>金额：￥" + esc(order.amount) + "</p>"
                + "<p>订单号：" + esc(orderId) + "</p>"
                + "<script>var payInfo = " + pay + ";</script>"
                + "<button id=\"wxpay\" onclick=\"androidUtils.payWeixin(JSON.stringify(payInfo))\">微信支付</button>"
                + "<button id=\"query\" onclick=\"androidUtils.payQuery(payInfo.queryUrl)\">我已支付</button>"
                + "<button id=\"cancel\" onclick=\"androidUtils.payClose()\">取消</button>");
    }

    // --- state helpers ---

    /** Account by name, or by a phone bound to it. */
    private Account find(String name) {
        Account acc = accounts.get(name);
        return acc != null ? acc : accounts.get(phones.get(name));
    }

    /** The account of the logged-in user given by uname + token, or null. */
    private Account auth(Map<String, String> p) {
        String uname = tokens.get(p.getOrDefault("token", ""));
        return uname != null && uname.equals(p.get("uname")) ? accounts.get(uname) : null;
    }

    private Account newAccount(String uname, String pwd) {
        Account acc = new Account();
        acc.uname = uname;
        acc.pwd = pwd;
        accounts.put(uname, acc);
        return acc;
    }

    private void bind(Account acc, String phone) {
        phones.remove(acc.phone);
        acc.phone = phone;
        phones.put(phone, acc.uname);
    }

    /** Checks the code sent to phone for type; a matching code is used up. */
    private boolean takeCode(String phone, String type, String code) {
        String key = phone + "|" + type;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private Reply loginAnswer(Account acc, String msg) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, acc.uname);
        return answer(200, msg, obj(map("uname", acc.uname, "token", token,
                "isPhoneBind", acc.phone.isEmpty() ? 0 : 1,
                "isCertificate", acc.certified ? 1 : 0, "is_adult", acc.adult ? 1 : 0)));
    }

    private String randomPwd() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static boolean isPhone(String s) {
        return s.matches("1[3-9]\\d{9}");
    }

    // --- text helpers ---

    private static Reply answer(int code, String msg, String dataJson) {
        return new Reply(200, "application/json; charset=utf-8",
                "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":" + dataJson + "}");
    }

    private static Reply page(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title + "</title>"
                + "<style>body{font-family:sans-serif;padding:12px;color:#333}"
                + "button{display:block;width:100%;margin:8px 0;padding:10px;font-size:16px}</style></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A flat JSON object: numbers as numbers, everything else as strings. */
    private static String obj(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            Object v = e.getValue();
            sb.append(quote(e.getKey())).append(':').append(v instanceof Number ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    /** A JSON string; also safe inside a script block. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '<' || c == '>' || c == '&') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
