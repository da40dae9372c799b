package com.zendabex.codebook.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The server's fixed data: texts in both scripts, categories, system labels, icons, products, pages, PNGs. */
final class Catalog {
    private Catalog() {
    }

    /** A text in Simplified [0] and Traditional [1] Chinese. */
    static String t(String[] pair, boolean hant) {
        return pair[hant ? 1 : 0];
    }

    private static final Map<String, String[]> MSG = new HashMap<>();

    static {
        String[][] rows = {
                {"ok", "成功", "成功"},
                {"sent", "验证码已发送", "驗證碼已發送"},
                {"bad_phone", "请输入正确的手机号", "請輸入正確的手機號"},
                {"bad_code", "验证码错误或已过期", "驗證碼錯誤或已過期"},
                {"login_ok", "登录成功", "登入成功"},
                {"no_user", "账号不存在", "帳號不存在"},
                {"no_pwd", "该账号未设置密码，请用验证码登录", "該帳號未設定密碼，請用驗證碼登入"},
                {"wrong_pwd", "密码错误", "密碼錯誤"},
                {"pwd_len", "密码长度为6-20位", "密碼長度為6-20位"},
                {"pwd_set", "密码设置成功", "密碼設定成功"},
                {"pwd_changed", "密码修改成功", "密碼修改成功"},
                {"old_wrong", "原密码错误", "原密碼錯誤"},
                {"reset_ok", "密码重置成功", "密碼重設成功"},
                {"verified", "验证成功", "驗證成功"},
                {"token", "登录已失效，请重新登录", "登入已失效，請重新登入"},
                {"nick_empty", "昵称不能为空", "暱稱不能為空"},
                {"nick_ok", "昵称修改成功", "暱稱修改成功"},
                {"withdrawn", "账号已注销", "帳號已註銷"},
                {"deleted", "删除成功", "刪除成功"},
                {"saved", "保存成功", "儲存成功"},
                {"no_folder", "分类不存在", "分類不存在"},
                {"no_label", "标签不存在", "標籤不存在"},
                {"sys_label", "系统标签不能修改或删除", "系統標籤不能修改或刪除"},
                {"no_title", "请输入标签名称", "請輸入標籤名稱"},
                {"no_icon", "请选择图标", "請選擇圖示"},
                {"no_product", "商品不存在", "商品不存在"},
                {"order", "订单已创建，等待支付", "訂單已建立，等待支付"},
                {"feedback_ok", "提交成功", "提交成功"},
                {"feedback_reply", "感谢您的反馈，我们会尽快处理。", "感謝您的回饋，我們會盡快處理。"},
                {"no_file", "请选择文件", "請選擇檔案"},
                {"ad_on", "显示广告", "顯示廣告"},
                {"ad_off", "不显示广告", "不顯示廣告"},
                {"no_record", "记录不存在", "記錄不存在"},
                {"bad_request", "请求错误", "請求錯誤"},
        };
        for (String[] r : rows) {
            MSG.put(r[0], new String[]{r[1], r[2]});
        }
    }

    static String msg(String key, boolean hant) {
        return t(MSG.get(key), hant);
    }

    /** The three extra fields every entry carries (attr_1..attr_3). */
    static final String[][] ATTRS = {{"支付密码", "支付密碼"}, {"关联手机", "關聯手機"}, {"发证日期", "發證日期"}};

    /** Icons a label may use: id, name, colour of its placeholder PNG. */
    static final String[][] ICONS = {
            {"1", "聊天", "聊天", "2E7D32"}, {"2", "购物", "購物", "EF6C00"}, {"3", "银行", "銀行", "C62828"},
            {"4", "邮件", "郵件", "1565C0"}, {"5", "游戏", "遊戲", "6A1B9A"}, {"6", "网络", "網路", "00838F"},
            {"7", "工作", "工作", "4E342E"}, {"8", "其他", "其他", "546E7A"},
    };

    static String[] icon(String id) {
        for (String[] i : ICONS) {
            if (i[0].equals(id)) {
                return i;
            }
        }
        return null;
    }

    /** A folder: a top category (pid "") or a label under one. */
    static final class Folder {
        final String id, pid, url;
        final String[] title;
        String imgid;

        Folder(String id, String pid, String hans, String hant, String imgid, String url) {
            this.id = id;
            this.pid = pid;
            this.title = new String[]{hans, hant};
            this.imgid = imgid;
            this.url = url;
        }
    }

    /** Top categories with their system labels (the last has none: only the user's own). */
    static final List<Folder> TOPS = new ArrayList<>();
    static final List<Folder> LABELS = new ArrayList<>();

    static {
        Object[][] tree = {
                {"1", "社交", "社交", "1", new String[][]{
                        {"微信", "微信", "1", "https://weixin.qq.com"}, {"QQ", "QQ", "1", "https://im.qq.com"},
                        {"微博", "微博", "1", "https://weibo.com"}}},
                {"2", "购物", "購物", "2", new String[][]{
                        {"淘宝", "淘寶", "2", "https://www.taobao.com"}, {"京东", "京東", "2", "https://www.jd.com"},
                        {"拼多多", "拼多多", "2", "https://www.pinduoduo.com"}}},
                {"3", "金融", "金融", "3", new String[][]{
                        {"支付宝", "支付寶", "3", "https://www.alipay.com"}, {"银行卡", "銀行卡", "3", ""},
                        {"信用卡", "信用卡", "3", ""}}},
                {"4", "邮箱", "郵箱", "4", new String[][]{
                        {"QQ邮箱", "QQ郵箱", "4", "https://mail.qq.com"}, {"网易邮箱", "網易郵箱", "4", "https://mail.163.com"},
                        {"Gmail", "Gmail", "4", "https://mail.google.com"}}},
                {"5", "其他", "其他", "8", new String[][]{
                        {"游戏", "遊戲", "5", ""}, {"Wi-Fi", "Wi-Fi", "6", ""}, {"其他", "其他", "8", ""}}},
                {"6", "自定义", "自訂", "7", new String[0][]},   // labels of the user's own only
        };
        for (Object[] top : tree) {
            String pid = (String) top[0];
            TOPS.add(new Folder(pid, "", (String) top[1], (String) top[2], (String) top[3], ""));
            String[][] labels = (String[][]) top[4];
            for (int i = 0; i < labels.length; i++) {
                String[] l = labels[i];
                LABELS.add(new Folder(pid + "0" + (i + 1), pid, l[0], l[1], l[2], l[3]));
            }
        }
    }

    static Folder find(List<Folder> list, String id) {
        for (Folder f : list) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** A folder as the app reads it (HomeBean.ResultBean); a top's titlef lists its labels, a label's is its top. */
    static Map<String, Object> folderJson(Folder f, boolean hant, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("pid", f.pid);
        m.put("url", f.url);
        m.put("title", t(f.title, hant));
        m.put("titlef", titlef(f, hant));
        m.put("imgsrc", base + "icon/" + f.imgid + ".png");
        m.put("imgid", f.imgid);
        return m;
    }

    static String titlef(Folder f, boolean hant) {
        if (!f.pid.isEmpty()) {
            return t(find(TOPS, f.pid).title, hant);
        }
        StringBuilder sb = new StringBuilder();
        for (Folder l : LABELS) {
            if (l.pid.equals(f.id)) {
                sb.append(sb.length() > 0 ? "、" : "").append(t(l.title, hant));
            }
        }
        return sb.toString();
    }

    /** Membership products: id, name (Simplified, Traditional), price, original price. */
    static final String[][] PRODUCTS = {
            {"1", "1个月", "1個月", "6.00", "12.00"},
            {"2", "12个月", "12個月", "48.00", "144.00"},
            {"3", "永久", "永久", "98.00", "298.00"},
    };

    static String[] product(String id) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** GET /policy (user agreement) and /index (privacy policy). */
    static String page(String name, boolean hant) {
        String[] title = "policy".equals(name) ? new String[]{"用户协议", "用戶協議"} : new String[]{"隐私政策", "隱私政策"};
        String[] body = "policy".equals(name)
                ? new String[]{"<p>欢迎使用密码本。您的密码记录保存在您的手机上，账号仅用于登录、会员和意见反馈。</p>"
                + "<p>请妥善保管您的账号、登录密码和查看密码；因泄露造成的损失由您自行承担。</p>"
                + "<p>会员服务按所购时长提供，到期后可续费。</p>",
                "<p>歡迎使用密碼本。您的密碼記錄保存在您的手機上，帳號僅用於登入、會員和意見回饋。</p>"
                + "<p>請妥善保管您的帳號、登入密碼和查看密碼；因洩露造成的損失由您自行承擔。</p>"
                + "<p>會員服務按所購時長提供，到期後可續費。</p>"}
                : new String[]{"<p>我们收集您的手机号（用于登录）、登录设备和时间（用于登录历史）以及您提交的反馈和图片。</p>"
                + "<p>密码记录只保存在您的手机上，不会上传到服务器。</p>"
                + "<p>注销账号后，服务器上的账号数据随即删除。</p>",
                "<p>我們收集您的手機號（用於登入）、登入裝置和時間（用於登入歷史）以及您提交的回饋和圖片。</p>"
                + "<p>密碼記錄只保存在您的手機上，不會上傳到伺服器。</p>"
                + "<p>註銷帳號後，伺服器上的帳號資料隨即刪除。</p>"};
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + t(title, hant) + "</title></head>"
                + "<body><h2>" + t(title, hant) + "</h2>" + t(body, hant) + "</body></html>";
    }

    /** A solid-colour RGB PNG of w x h. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
