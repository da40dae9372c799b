// Stand-in for the app's sign-in/back-end server (the backend replacement): a JDK HttpServer answering the
// endpoints MyApis names with the JSON shapes the app's beans read; all state lives in memory. SMS codes are
// printed on the console instead of being sent; payment orders are made and never paid.
package com.zendabex.codebook.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zendabex.codebook.server.Catalog.msg;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long CODE_TTL = 10 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();

    // state (guarded by this)
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, String> tokens = new HashMap<>();       // token -> phone
    private final Map<String, String[]> codes = new HashMap<>();      // phone -> {code, expiry millis}
    private final Map<String, byte[]> files = new HashMap<>();        // "upload/N.ext" -> bytes
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<String> drops = new ArrayList<>();              // endpoints whose next request fails
    private final List<String> errorPages = new ArrayList<>();         // endpoints whose next reply is not JSON
    private boolean adshow = true;
    private int seq = 10000;

    interface Route {
        Map<String, Object> run(Req r) throws Exception;
    }

    interface UserRoute {
        Map<String, Object> run(Req r, User u) throws Exception;
    }

    static final class User {
        final String id, phone;
        String nickname = "", uhead = "", pwd, uvip = "0", totime = "", isruqin = "0", lastLogin;
        final List<Map<String, Object>> history = new ArrayList<>();   // {device, addtime}, newest first
        final List<Map<String, Object>> ruqin = new ArrayList<>();     // {id, img, addtime, seen}, newest first
        final List<Map<String, Object>> feedback = new ArrayList<>();  // {type, content}
        final List<Catalog.Folder> labels = new ArrayList<>();         // the user's own labels
        final List<Entry> book = new ArrayList<>();

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /** A password-book entry held by the server (see addEntry). */
    static final class Entry {
        String id, fid, pid, username, password, name, remark = "", imgs = "", collect = "0", ctime, imgid;
        String[] pname, fpname;
        String[] attrs = {"", "", ""};
    }

    /** One request: headers, form fields (or the multipart "file"), language. */
    final class Req {
        final HttpExchange ex;
        final Map<String, String> form = new HashMap<>();
        final boolean hant;
        final String token, base;
        String fileName;
        byte[] file;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            String ct = header("Content-Type");
            if (ct.startsWith("multipart/")) {
                multipart(body, ct);
            } else {
                for (String kv : new String(body, UTF_8).split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        form.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                    }
                }
            }
            hant = "zh-Hant".equalsIgnoreCase(header("languages"));
            token = header("token");
            String host = header("Host");
            base = host.isEmpty() ? baseUrl() : "http://" + host + "/";
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        String p(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        Map<String, Object> ok(String key) {
            return reply(0, key);
        }

        Map<String, Object> fail(int code, String key) {
            return reply(code, key);
        }

        private Map<String, Object> reply(int code, String key) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("msg", msg(key, hant));
            return m;
        }

        private void multipart(byte[] body, String ct) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (!b.find()) {
                return;
            }
            byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (pos >= 0) {
                int start = pos + delim.length;   // past "--boundary\r\n"
                int end = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (end < 0 || headEnd < 0 || headEnd > end) {
                    return;
                }
                String head = new String(body, start, headEnd - start, UTF_8);
                if (Pattern.compile("(?i);\\s*name=\"file\"").matcher(head).find()) {
                    Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                    fileName = fn.find() ? fn.group(1) : "";
                    file = Arrays.copyOfRange(body, headEnd + 4, end);
                    return;
                }
                pos = end + 2;
            }
        }
    }

    private BackendServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** The only way anyone becomes a member: a test's own call (one year from now), or stops being one. */
    public synchronized void setMember(String phone, boolean member) {
        User u = users.get(phone);
        if (u == null) {
            throw new IllegalArgumentException("no user " + phone);
        }
        u.uvip = member ? "1" : "0";
        u.totime = member ? fmt(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000), "yyyy-MM-dd") : "";
    }

    /** The splash-ad setting adshow reports (default: show). */
    public synchronized void setAdshow(boolean show) {
        adshow = show;
    }

    /** Test hook: the next request to endpoint gets its connection closed unanswered (a network failure). */
    public synchronized void dropNext(String endpoint) {
        drops.add(endpoint);
    }

    /** Test hook: the next request to endpoint is answered 502 with an HTML error page, as a gateway would. */
    public synchronized void errorPageNext(String endpoint) {
        errorPages.add(endpoint);
    }

    /** The payment orders made for phone (none is ever paid). */
    public synchronized List<Map<String, Object>> orders(String phone) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            if (phone.equals(o.get("phone"))) list.add(new LinkedHashMap<>(o));
        }
        return list;
    }

    /**
     * Puts an entry into the server's copy of the user's book under label fid (system or own). The app never
     * uploads its book, so this is how the server's book (userpasslist, search) gets entries; name is the entry's
     * website field, as the app reads it. Returns the entry id.
     */
    public synchronized String addEntry(String phone, String fid, String username, String password, String name) {
        User u = users.get(phone);
        Catalog.Folder label = u == null ? null : label(u, fid);
        if (label == null) {
            throw new IllegalArgumentException("no user " + phone + " or label " + fid);
        }
        Entry e = new Entry();
        e.id = String.valueOf(++seq);
        e.fid = fid;
        e.pid = label.pid;
        e.username = username;
        e.password = password;
        e.name = name;
        e.ctime = String.valueOf(System.currentTimeMillis() / 1000);
        e.imgid = label.imgid;
        e.pname = label.title.clone();
        e.fpname = Catalog.find(Catalog.TOPS, label.pid).title.clone();
        u.book.add(e);
        return e.id;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on " + s.baseUrl());
        try {
            Thread.currentThread().join();   // serve until the process is stopped
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String method = ex.getRequestMethod();
            if ("POST".equals(method)) {
                synchronized (this) {
                    if (drops.remove(path.substring(1))) return;   // closed in finally, no reply
                    if (errorPages.remove(path.substring(1))) {
                        send(ex, 502, "text/html; charset=utf-8", "<html><body>502 Bad Gateway</body></html>".getBytes(UTF_8));
                        return;
                    }
                }
                Route route = routes.get(path.substring(1));
                if (route == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
                    return;
                }
                Req r = new Req(ex, ex.getRequestBody().readAllBytes());
                Map<String, Object> reply;
                synchronized (this) {
                    reply = route.run(r);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.equals("/policy") || path.equals("/index")) {
            String q = ex.getRequestURI().getQuery();
            String al = ex.getRequestHeaders().getFirst("Accept-Language");
            boolean hant = (q != null && q.contains("zh-Hant")) || (al != null && al.matches("(?i).*(hant|zh-tw|zh-hk).*"));
            send(ex, 200, "text/html; charset=utf-8", Catalog.page(path.substring(1), hant).getBytes(UTF_8));
            return;
        }
        Matcher icon = Pattern.compile("/icon/(\\w+)\\.png").matcher(path);
        if (icon.matches() && Catalog.icon(icon.group(1)) != null) {
            send(ex, 200, "image/png", Catalog.png(48, 48, Integer.parseInt(Catalog.icon(icon.group(1))[3], 16)));
            return;
        }
        if (path.equals("/ruqin.png")) {
            send(ex, 200, "image/png", Catalog.png(120, 160, 0x9E9E9E));
            return;
        }
        byte[] data;
        synchronized (this) {
            data = files.get(path.substring(1));
        }
        if (data != null) {
            send(ex, 200, imageType(data), data);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    /** The app labels every upload text/x-markdown, so the served type comes from the bytes. */
    private static String imageType(byte[] d) {
        String s = new String(d, 0, Math.min(d.length, 12), StandardCharsets.ISO_8859_1);
        if (s.startsWith("\u0089PNG")) return "image/png";
        if (s.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (s.startsWith("GIF8")) return "image/gif";
        if (s.startsWith("RIFF") && s.endsWith("WEBP")) return "image/webp";
        return "application/octet-stream";
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        routes.put("adshow", r -> adshow ? r.ok("ad_on") : r.fail(1, "ad_off"));
        routes.put("goodlist", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] p : Catalog.PRODUCTS) {
                list.add(obj("id", p[0], "name", r.hant ? p[2] : p[1], "price", p[3], "oldprice", p[4]));
            }
            return with(r.ok("ok"), list);
        });
        routes.put("userinfo", auth((r, u) -> with(r.ok("ok"), obj("uvip", u.uvip, "totime", u.totime, "isruqin", u.isruqin))));
        routes.put("wxpay", auth((r, u) -> {
            Map<String, Object> order = order(r, u, "wxpay");
            if (order == null) return r.fail(1, "no_product");
            Map<String, Object> m = r.ok("order");
            m.put("orderno", order.get("orderno"));
            // The app id and partner id are fixed values in this stub; a WeChat Pay order carries
            // the merchant's own registered ids.
            m.put("appid", "wx0000000000000000");
            m.put("partnerid", "1900000000");
            m.put("prepayid", "wx" + order.get("orderno"));
            m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            m.put("timestamp", System.currentTimeMillis() / 1000);
            m.put("package", "Sign=WXPay");
            // The sign is the uppercase MD5 of the six fields in key order with no "&key="
            // merchant secret appended, unlike WeChat Pay's signing, which adds that key, so a
            // WeChat client would not take this as a real order.
            m.put("sign", hash("MD5", "appid=" + m.get("appid") + "&noncestr=" + m.get("noncestr") + "&package=Sign=WXPay"
                    + "&partnerid=" + m.get("partnerid") + "&prepayid=" + m.get("prepayid") + "&timestamp=" + m.get("timestamp")).toUpperCase(Locale.ROOT));
            return m;
        }));
        routes.put("alipay", auth((r, u) -> {
            Map<String, Object> order = order(r, u, "alipay");
            if (order == null) return r.fail(1, "no_product");
            String biz = GSON.toJson(obj("out_trade_no", order.get("orderno"), "total_amount", order.get("amount"),
                    "subject", order.get("subject"), "product_code", "QUICK_MSECURITY_PAY"));
            // The app_id is a fixed value, and the sign appended below is a hex SHA-256 digest of
            // this string, unlike Alipay's RSA2 sign, which is an RSA-SHA256 signature made with
            // the merchant's private key and sent in Base64.
            String params = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + enc(now()) + "&version=1.0";
            return with(r.ok("order"), params + "&sign=" + hash("SHA-256", params));
        }));
        routes.put("sendcode", r -> {
            String phone = r.p("phone");
            if (!phone.matches("1\\d{10}|[02-9]\\d{5,14}")) return r.fail(1, "bad_phone");   // the app checks only numbers starting with 1
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
            System.out.println("[sms] " + phone + " code: " + code);
            return r.ok("sent");
        });
        routes.put("login", r -> {
            String phone = r.p("phone");
            if (!useCode(phone, r.p("code"))) return r.fail(1, "bad_code");
            User u = users.get(phone);
            if (u == null) {
                u = new User(String.valueOf(++seq), phone);
                users.put(phone, u);
            }
            return signIn(r, u);
        });
        routes.put("pwdlogin", r -> {
            User u = users.get(r.p("phone"));
            if (u == null) return r.fail(1, "no_user");
            if (u.pwd != null && u.pwd.equals(pwdHash(u, r.p("password")))) return signIn(r, u);
            if ("1".equals(u.isruqin)) {
                u.ruqin.add(0, obj("id", String.valueOf(++seq), "img", r.base + "ruqin.png", "addtime", now(), "seen", false));
            }
            return r.fail(1, u.pwd == null ? "no_pwd" : "wrong_pwd");
        });
        routes.put("disspw", r -> {
            User u = users.get(r.p("phone"));
            if (u == null) return r.fail(1, "no_user");
            if (!pwdOk(r.p("newpassword"))) return r.fail(1, "pwd_len");
            if (!useCode(r.p("phone"), r.p("code"))) return r.fail(1, "bad_code");
            u.pwd = pwdHash(u, r.p("newpassword"));
            return r.ok("reset_ok");
        });
        routes.put("checkyzm", r -> useCode(r.p("phone"), r.p("code")) ? r.ok("verified") : r.fail(1, "bad_code"));
        routes.put("setuppw", auth((r, u) -> {
            if (!pwdOk(r.p("newpassword"))) return r.fail(1, "pwd_len");
            u.pwd = pwdHash(u, r.p("newpassword"));
            return r.ok("pwd_set");
        }));
        routes.put("uppassword", auth((r, u) -> {
            if (u.pwd == null || !u.pwd.equals(pwdHash(u, r.p("oldpassword")))) return r.fail(1, "old_wrong");
            if (!pwdOk(r.p("newpassword"))) return r.fail(1, "pwd_len");
            u.pwd = pwdHash(u, r.p("newpassword"));
            return r.ok("pwd_changed");
        }));
        routes.put("combination", auth((r, u) -> {
            if (r.p("nickname").trim().isEmpty()) return r.fail(1, "nick_empty");
            u.nickname = r.p("nickname").trim();
            return r.ok("nick_ok");
        }));
        routes.put("withdraw", auth((r, u) -> {
            users.remove(u.phone);
            tokens.values().removeIf(u.phone::equals);
            codes.remove(u.phone);
            return r.ok("withdrawn");
        }));
        routes.put("loginhistory", auth((r, u) -> with(r.ok("ok"), u.history)));
        routes.put("delloginhistory", auth((r, u) -> {
            u.history.clear();
            return r.ok("deleted");
        }));
        routes.put("getfolder", this::getfolder);
        routes.put("getfimg", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] i : Catalog.ICONS) {
                list.add(obj("id", i[0], "name", r.hant ? i[2] : i[1], "src", r.base + "icon/" + i[0] + ".png"));
            }
            return with(r.ok("ok"), list);
        });
        routes.put("folderadd", auth(this::folderadd));
        routes.put("folderdel", auth((r, u) -> {
            Catalog.Folder own = Catalog.find(u.labels, r.p("id"));
            if (own == null) return r.fail(1, Catalog.find(Catalog.LABELS, r.p("id")) != null ? "sys_label" : "no_label");
            u.labels.remove(own);
            return r.ok("deleted");
        }));
        routes.put("userpasslist", auth((r, u) -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Catalog.Folder top : Catalog.TOPS) {
                Map<String, Object> g = obj("id", top.id, "title", Catalog.t(top.title, r.hant), "titlef",
                        Catalog.titlef(top, r.hant), "imgsrc", r.base + "icon/" + top.imgid + ".png");
                List<Map<String, Object>> entries = new ArrayList<>();
                for (Entry e : u.book) {
                    if (e.pid.equals(top.id)) entries.add(entryJson(e, u, r));
                }
                g.put("userpass", entries);
                groups.add(g);
            }
            return with(r.ok("ok"), groups);
        }));
        routes.put("search", auth((r, u) -> {
            String kw = r.p("keyword").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Entry e : u.book) {
                String text = String.join("\n", e.username, e.name, e.remark, e.pname[0], e.pname[1], e.fpname[0],
                        e.fpname[1], String.join("\n", e.attrs)).toLowerCase(Locale.ROOT);
                if (!kw.isEmpty() && text.contains(kw)) hits.add(entryJson(e, u, r));
            }
            return with(r.ok("ok"), hits);
        }));
        routes.put("changepassword", auth((r, u) -> {
            u.isruqin = "1".equals(r.p("isruqin")) ? "1" : "0";
            return r.ok("saved");
        }));
        routes.put("getruqin", auth((r, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> rec : u.ruqin) {
                rec.put("seen", true);
                list.add(obj("id", rec.get("id"), "img", rec.get("img"), "addtime", rec.get("addtime")));
            }
            return with(r.ok("ok"), list);
        }));
        routes.put("getruqinnum", auth((r, u) -> {
            int unseen = 0;
            for (Map<String, Object> rec : u.ruqin) {
                if (!(Boolean) rec.get("seen")) unseen++;
            }
            return with(r.ok("ok"), unseen);
        }));
        routes.put("delruqin", auth((r, u) -> u.ruqin.removeIf(rec -> rec.get("id").equals(r.p("id")))
                ? r.ok("deleted") : r.fail(1, "no_record")));
        routes.put("dcwms", auth((r, u) -> {
            String content = r.p("content").trim();
            if (!content.isEmpty()) {
                u.feedback.add(obj("type", "0", "content", content));
                u.feedback.add(obj("type", "1", "content", msg("feedback_reply", r.hant)));
            }
            return with(r.ok(content.isEmpty() ? "ok" : "feedback_ok"), u.feedback);
        }));
        routes.put("upload", r -> {
            if (r.file == null || r.file.length == 0) return r.fail(1, "no_file");
            Matcher ext = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(r.fileName);
            String furl = "upload/" + (++seq) + (ext.find() ? "." + ext.group(1).toLowerCase(Locale.ROOT) : "");
            files.put(furl, r.file);
            String phone = tokens.get(r.token);   // only the avatar upload carries the user's token
            if (phone != null && users.containsKey(phone)) users.get(phone).uhead = r.base + furl;
            Map<String, Object> m = r.ok("ok");
            m.put("url", r.base + furl);
            m.put("furl", furl);
            return m;
        });
    }

    private Route auth(UserRoute route) {
        return r -> {
            String phone = tokens.get(r.token);
            User u = phone == null ? null : users.get(phone);
            return u == null ? r.fail(2, "token") : route.run(r, u);
        };
    }

    private Map<String, Object> signIn(Req r, User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.phone);
        String now = now();
        String previous = u.lastLogin == null ? now : u.lastLogin;
        u.lastLogin = now;
        String device = !r.p("device").isEmpty() ? r.p("device") : !r.p("idfa").isEmpty() ? r.p("idfa") : r.header("User-Agent");
        u.history.add(0, obj("device", device, "addtime", now));
        return with(r.ok("login_ok"), obj("id", u.id, "phone", u.phone, "nickname", u.nickname, "uhead", u.uhead,
                "password", u.pwd == null ? "" : u.pwd, "ip", r.ex.getRemoteAddress().getAddress().getHostAddress(),
                "appid", "", "openid", "", "email", "", "uvip", u.uvip, "token", token, "httppath", r.base,
                "updatetime", previous));
    }

    private Map<String, Object> getfolder(Req r) {
        String pid = r.p("pid");
        if (pid.isEmpty()) {
            List<Map<String, Object>> tops = new ArrayList<>();
            for (Catalog.Folder f : Catalog.TOPS) tops.add(Catalog.folderJson(f, r.hant, r.base));
            return with(r.ok("ok"), tops);
        }
        if (Catalog.find(Catalog.TOPS, pid) == null) return r.fail(1, "no_folder");
        User u = null;
        if (!r.token.isEmpty()) {
            String phone = tokens.get(r.token);
            u = phone == null ? null : users.get(phone);
            if (u == null) return r.fail(2, "token");
        }
        List<Map<String, Object>> labels = new ArrayList<>();
        for (Catalog.Folder f : Catalog.LABELS) {
            if (f.pid.equals(pid)) labels.add(Catalog.folderJson(f, r.hant, r.base));
        }
        if (u != null) {
            for (Catalog.Folder f : u.labels) {
                if (f.pid.equals(pid)) labels.add(Catalog.folderJson(f, r.hant, r.base));
            }
        }
        return with(r.ok("ok"), labels);
    }

    private Map<String, Object> folderadd(Req r, User u) {
        String title = r.p("title").trim();
        if (title.isEmpty()) return r.fail(1, "no_title");
        if (Catalog.find(Catalog.TOPS, r.p("pid")) == null) return r.fail(1, "no_folder");
        if (Catalog.icon(r.p("imgid")) == null) return r.fail(1, "no_icon");
        if (r.p("id").isEmpty()) {
            Catalog.Folder f = new Catalog.Folder(String.valueOf(++seq), r.p("pid"), title, title, r.p("imgid"), "");
            u.labels.add(f);
            return r.ok("saved");
        }
        Catalog.Folder own = Catalog.find(u.labels, r.p("id"));
        if (own == null) return r.fail(1, Catalog.find(Catalog.LABELS, r.p("id")) != null ? "sys_label" : "no_label");
        own.title[0] = title;
        own.title[1] = title;
        own.imgid = r.p("imgid");
        return r.ok("saved");
    }

    private Catalog.Folder label(User u, String id) {
        Catalog.Folder f = Catalog.find(Catalog.LABELS, id);
        return f != null ? f : Catalog.find(u.labels, id);
    }

    /** An entry as HomePageBean.UserpassBean / SearchBean.ResultBean read it: strings, always 3 attrs. */
    private static Map<String, Object> entryJson(Entry e, User u, Req r) {
        List<Map<String, Object>> attrs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            attrs.add(obj("inputname", "attr_" + (i + 1), "name", Catalog.t(Catalog.ATTRS[i], r.hant), "value", e.attrs[i]));
        }
        return obj("id", e.id, "username", e.username, "password", e.password, "name", e.name, "imgs", e.imgs,
                "remark", e.remark, "ctime", e.ctime, "uid", u.id, "fid", e.fid, "pid", e.pid, "collect", e.collect,
                "state", "0", "detime", "0", "imgsrc", r.base + "icon/" + e.imgid + ".png",
                "pname", Catalog.t(e.pname, r.hant), "fpname", Catalog.t(e.fpname, r.hant), "attrs", attrs);
    }

    private Map<String, Object> order(Req r, User u, String channel) {
        String[] p = Catalog.product(r.p("productid"));
        if (p == null) return null;
        Map<String, Object> o = obj("orderno", fmt(new Date(), "yyyyMMddHHmmss") + (++seq), "phone", u.phone,
                "productid", p[0], "subject", r.hant ? p[2] : p[1], "amount", p[3], "channel", channel,
                "source", r.p("source"), "status", "unpaid");
        orders.add(o);
        System.out.println("[order] " + o);
        return o;
    }

    private boolean useCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || code.isEmpty() || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static boolean pwdOk(String p) {
        return p.length() >= 6 && p.length() <= 20;
    }

    private static String pwdHash(User u, String password) {
        return hash("SHA-256", u.phone + ":" + password);
    }

    private static String hash(String alg, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> with(Map<String, Object> reply, Object result) {
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    private static String now() {
        return fmt(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    private static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }
}
