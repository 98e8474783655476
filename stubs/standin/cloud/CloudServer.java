/*
 * Stand-in for the app's cloud service (the backend at zzw.library.http.api.Api.URL, called through
 * BpService): a small working HTTP server on 127.0.0.1 holding its state in memory. It answers the
 * account, SMS code, profile, upload, feedback, device, sleep report and family calls; the SMS
 * gateway is stood in for by its log (System.out), the hardware/device/* bed commands are only
 * accepted and recorded, and sleep data comes from sleep-data.json (see SleepData).
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    public static final String DEMO_PHONE = "13800000000", DEMO_PASSWORD = "123456", DEMO_NICKNAME = "演示用户";
    public static final String FAMILY_PHONE = "13900000000", FAMILY_PASSWORD = "123456", FAMILY_NICKNAME = "家人用户";
    /** An SMS code is good for one use within this time. */
    private static final long CODE_TTL_MS = 5 * 60 * 1000;

    /** A hardware/device/* call as received: the command (e.g. "setPressure") and its fields. */
    public static final class Command {
        public final String path;
        public final Map<String, String> params;

        Command(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final class User { long id; String phone, password, nickName, avatar = ""; }
    private static final class Device { long id; String mac, blueName, friendlyName, deviceVersion, deviceTypes; }
    /** A family request from userId to familyId: status "1" pending, "2" agreed, "3" refused. */
    private static final class Link { long id, userId, familyId; String status, createTime; }
    private static final class Code { String code; long at; }
    private static final class Part { String filename; byte[] data; }

    private interface Route { Object answer(Req r) throws IOException; }

    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Route> OPEN = new HashMap<>(), ROUTES = new HashMap<>();

    private static String url;
    private static File uploadDir;
    private static SleepData sleep;
    private static long nextUserId = 10001, nextDeviceId = 1, nextLinkId = 1, nextFile = 1;
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final Map<Long, Device> devices = new LinkedHashMap<>();
    private static final Map<Long, List<Long>> bindings = new HashMap<>();
    private static final List<Link> links = new ArrayList<>();
    private static final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private static final List<String> files = new ArrayList<>();
    private static final List<Command> commands = new ArrayList<>();

    static {
        OPEN.put("yzm/code/sendSms", CloudServer::sendSms);
        OPEN.put("app/user/register", CloudServer::register);
        OPEN.put("app/login", CloudServer::login);
        OPEN.put("app/oneKeyLogin", CloudServer::loginBySms);
        OPEN.put("app/user/recoverPassword", CloudServer::recoverPassword);
        ROUTES.put("system/user/profile", r -> ok(userInfo(r.user, false)));
        ROUTES.put("system/user/profile/updateUser", CloudServer::updateUser);
        ROUTES.put("system/user/profile/updatePwd", CloudServer::updatePwd);
        ROUTES.put("system/user/profile/avatar", CloudServer::avatar);
        ROUTES.put("common/upload", CloudServer::upload);
        ROUTES.put("business/feedback", CloudServer::feedback);
        ROUTES.put("business/userDevice/userBindDeviceVO", CloudServer::bind);
        ROUTES.put("business/device/getUserDevices", CloudServer::userDevices);
        ROUTES.put("business/userDevice/unbind", CloudServer::unbind);
        ROUTES.put("business/device", CloudServer::renameDevice);
        ROUTES.put("business/sleepReport/getSleepReport", CloudServer::sleepReport);
        ROUTES.put("business/sleepReport/getStatisticsData", CloudServer::statistics);
        ROUTES.put("business/sleepReport/getBedHeartRateReport", CloudServer::heartRate);
        ROUTES.put("business/sleepReport/getAWeekReport", CloudServer::week);
        ROUTES.put("business/sleepReport/getAMonthSleepReport", CloudServer::month);
        ROUTES.put("yzm/userFamily/getApplyFamilyList", r -> familyList(r, "1"));
        ROUTES.put("yzm/userFamily/getMyFamilyList", r -> familyList(r, "2"));
        ROUTES.put("yzm/userFamily/searchFamilyById", CloudServer::search);
        ROUTES.put("yzm/userFamily/addFamily", CloudServer::addFamily);
        ROUTES.put("yzm/userFamily/handleAddFamily", CloudServer::handleAddFamily);
        ROUTES.put("yzm/userFriend/getMyFriend", CloudServer::friends);
    }

    private CloudServer() {
    }

    /**
     * Starts the server once (later calls return the same URL), sets System property sleep.api.url
     * to its base URL and returns it. The port is any free one.
     */
    public static synchronized String start() {
        if (url != null) return url;
        try {
            seed();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", CloudServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "cloud-standin");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            System.setProperty("sleep.api.url", url);
            log("listening on " + url + " (demo account " + DEMO_PHONE + " / " + DEMO_PASSWORD + ")");
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cloud stand-in failed to start", e);
        }
    }

    /** The last SMS code sent to phone (any type), or null. */
    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return lastCodes.get(phone);
        }
    }

    /** The hardware/device/* commands received so far, oldest first. */
    public static List<Command> commands() {
        synchronized (LOCK) {
            return new ArrayList<>(commands);
        }
    }

    /** The files stored so far (uploads and avatars), as the paths they are served at. */
    public static List<String> files() {
        synchronized (LOCK) {
            return new ArrayList<>(files);
        }
    }

    /** The feedback received so far (userId, content, feedbackImg, type, createTime). */
    public static List<Map<String, Object>> feedbacks() {
        synchronized (LOCK) {
            return new ArrayList<>(feedbacks);
        }
    }

    private static void seed() throws IOException {
        uploadDir = Files.createTempDirectory("cloud-standin-files").toFile();
        User demo = addUser(DEMO_PHONE, DEMO_PASSWORD, DEMO_NICKNAME);
        User family = addUser(FAMILY_PHONE, FAMILY_PASSWORD, FAMILY_NICKNAME);
        sleep = SleepData.load(GSON, LocalDate.now());
        for (SleepData.Bed b : sleep.beds) {
            Device d = device(b.mac, b.blueName, b.friendlyName, b.deviceVersion, b.deviceTypes);
            User owner = byPhone(b.owner);
            if (owner != null) bindings(owner.id).add(d.id);
        }
        // One request waiting for the demo user to agree or refuse.
        link(family.id, demo.id);
    }

    // ---- HTTP ----

    private static final class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        User user;

        Req(HttpExchange ex, String path) throws IOException {
            this.path = path;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json") && body.length > 0) {
                Object json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
                if (json instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).longValue();
                    if (v != null) params.put(String.valueOf(e.getKey()), String.valueOf(v));
                }
            } else if (type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
                if (m.find()) multipart(body, m.group(1));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                Long id = tokens.get(auth.substring(7).trim());
                user = id == null ? null : users.get(id);
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        Part p = new Part();
                        p.filename = file.group(1);
                        p.data = data;
                        parts.put(name.group(1), p);
                    } else {
                        params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }

        /** The trimmed field, or null when absent or blank. */
        String p(String key) {
            String v = params.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        Long l(String key) {
            try {
                return p(key) == null ? null : Long.valueOf(p(key));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** True when the field names a user other than the caller (absent or 0 means the caller). */
        boolean other(String key) {
            Long v = l(key);
            return v != null && v != 0 && v != user.id;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("profile/")) {
                serveFile(ex, path);
                return;
            }
            synchronized (LOCK) {
                Req r = new Req(ex, path);
                Route route = OPEN.get(path);
                if (route == null) route = path.startsWith("hardware/device/") ? CloudServer::hardware : ROUTES.get(path);
                if (route == null) {
                    status = 404;
                    answer = result(404, "接口不存在: " + path, null);
                } else if (!OPEN.containsKey(path) && r.user == null) {
                    answer = result(401, "登录已过期，请重新登录", null);
                } else {
                    answer = route.answer(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = result(500, "服务器内部错误: " + e, null);
        }
        Object code = answer instanceof Map ? ((Map<?, ?>) answer).get("code") : null;
        log(ex.getRequestMethod() + " /" + path + " -> " + code);
        send(ex, status, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        File f = new File(uploadDir, path.substring("profile/".length())).getCanonicalFile();
        if (!f.getPath().startsWith(uploadDir.getCanonicalPath()) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- accounts ----

    private static Object sendSms(Req r) {
        String phone = r.p("phone"), type = r.p("type") == null ? "1" : r.p("type");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if ("3".equals(type) && byPhone(phone) == null) return fail("该手机号未注册");
        Code c = new Code();
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        c.at = System.currentTimeMillis();
        codes.put(phone + "|" + type, c);
        lastCodes.put(phone, c.code);
        log("SMS to " + phone + " (type " + type + "): 验证码 " + c.code + "，5分钟内有效");
        return result(200, "验证码已发送", null);
    }

    private static Object register(Req r) {
        String phone = r.p("phone"), password = r.p("password");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (password == null) return fail("密码不能为空");
        if (byPhone(phone) != null) return fail("该手机号已注册");
        String bad = useCode(phone, r.p("code"), "2");
        if (bad != null) return fail(bad);
        addUser(phone, password, "用户" + phone.substring(7));
        return result(200, "注册成功", null);
    }

    private static Object login(Req r) {
        User u = byPhone(r.p("username"));
        if (u == null) return fail("账号不存在");
        if (!u.password.equals(r.params.get("password"))) return fail("密码错误");
        return result(200, "登录成功", token(u));
    }

    private static Object loginBySms(Req r) {
        User u = byPhone(r.p("phone"));
        if (u == null) return fail("该手机号未注册");
        String bad = useCode(u.phone, r.p("code"), "1", "2", "3");
        return bad != null ? fail(bad) : result(200, "登录成功", token(u));
    }

    private static Object recoverPassword(Req r) {
        User u = byPhone(r.p("account"));
        if (u == null) return fail("账号不存在");
        if (r.p("newPassword") == null) return fail("新密码不能为空");
        // The password screen in settings asks for a type "2" code, the recovery screen for "3".
        String bad = useCode(u.phone, r.p("code"), "3", "2");
        if (bad != null) return fail(bad);
        u.password = r.p("newPassword");
        return result(200, "密码已重置，请重新登录", null);
    }

    private static Object updateUser(Req r) {
        if (r.other("userId")) return fail("无权修改其他用户");
        if (r.p("nickName") == null) return fail("昵称不能为空");
        r.user.nickName = r.p("nickName");
        return result(200, "修改成功", null);
    }

    private static Object updatePwd(Req r) {
        if (!r.user.password.equals(r.params.get("oldPassword"))) return fail("旧密码错误");
        if (r.p("newPassword") == null) return fail("新密码不能为空");
        r.user.password = r.p("newPassword");
        return result(200, "修改成功", null);
    }

    private static Object avatar(Req r) throws IOException {
        Part p = r.parts.get("avatarfile");
        if (p == null) return fail("请选择图片");
        r.user.avatar = store(p, "avatar");
        Map<String, Object> m = result(200, "头像已更新", r.user.avatar);
        m.put("imgUrl", r.user.avatar);
        return m;
    }

    /** Answered as FileUploadBean: code, msg, url (absolute) and fileName (path under the server). */
    private static Object upload(Req r) throws IOException {
        Part p = r.parts.get("file");
        if (p == null) return fail("请选择文件");
        Map<String, Object> m = result(200, "上传成功", null);
        m.put("fileName", store(p, "upload"));
        m.put("url", url + ((String) m.get("fileName")).substring(1));
        return m;
    }

    private static Object feedback(Req r) {
        if (r.p("content") == null) return fail("反馈内容不能为空");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("userId", r.user.id);
        f.put("content", r.p("content"));
        f.put("feedbackImg", r.p("feedbackImg"));
        f.put("type", r.p("type"));
        f.put("createTime", now());
        feedbacks.add(f);
        log("feedback from " + r.user.phone + ": " + r.p("content"));
        return result(200, "感谢您的反馈", null);
    }

    // ---- devices ----

    private static Object bind(Req r) {
        if (r.other("userId")) return fail("无权操作");
        if (r.p("mac") == null) return fail("设备MAC不能为空");
        Device d = device(r.p("mac"), r.p("blueName"), r.p("friendlyName"), r.p("deviceVersion"), r.p("deviceTypes"));
        List<Long> mine = bindings(r.user.id);
        if (mine.contains(d.id)) return fail("该设备已绑定");
        mine.add(d.id);
        return result(200, "绑定成功", d.id);
    }

    private static Object userDevices(Req r) {
        Long id = r.other("userId") ? r.l("userId") : Long.valueOf(r.user.id);
        if (!users.containsKey(id)) return fail("用户不存在");
        if (id != r.user.id && !family(r.user.id, id)) return fail("无权查看该用户的设备");
        List<Object> list = new ArrayList<>();
        for (Long d : bindings(id)) list.add(deviceBean(devices.get(d), id));
        return ok(list);
    }

    private static Object unbind(Req r) {
        if (r.other("userId")) return fail("无权操作");
        if (!bindings(r.user.id).remove(r.l("deviceId"))) return fail("未绑定该设备");
        return result(200, "解绑成功", null);
    }

    private static Object renameDevice(Req r) {
        if (r.other("userId")) return fail("无权操作");
        if (!bindings(r.user.id).contains(r.l("deviceId"))) return fail("未绑定该设备");
        if (r.p("friendlyName") == null) return fail("设备名称不能为空");
        devices.get(r.l("deviceId")).friendlyName = r.p("friendlyName");
        return result(200, "修改成功", null);
    }

    private static Object hardware(Req r) {
        Command c = new Command(r.path.substring("hardware/device/".length()), new LinkedHashMap<>(r.params));
        commands.add(c);
        log("bed command " + c);
        return result(200, "指令已下发", null);
    }

    // ---- sleep data ----

    private static Object sleepReport(Req r) {
        LocalDate day = SleepData.parseDay(r.p("date"));
        if (day == null) return fail("日期格式不正确");
        if (r.p("mac") == null) return fail("设备MAC不能为空");
        Device d = deviceByMac(r.p("mac"));
        Map<String, Object> report = sleep.report(r.p("mac"), day, d == null ? null : d.id);
        return result(200, report == null ? "暂无睡眠报告" : "操作成功", report);
    }

    private static Object statistics(Req r) {
        Map<String, Object> m = r.l("sleepReportId") == null ? null : sleep.statistics(r.l("sleepReportId"));
        return m == null ? fail("睡眠报告不存在") : ok(m);
    }

    private static Object heartRate(Req r) {
        LocalDateTime from = SleepData.parseTime(r.p("beginTime")), to = SleepData.parseTime(r.p("endTime"));
        if (from == null || to == null) return fail("时间格式不正确");
        if (r.p("mac") == null) return fail("设备MAC不能为空");
        return ok(sleep.heartRate(r.p("mac"), from, to));
    }

    private static Object week(Req r) {
        Device d = r.l("deviceId") == null ? null : devices.get(r.l("deviceId"));
        if (d == null) return fail("设备不存在");
        LocalDate day = SleepData.parseDay(r.p("date"));
        if (day == null) return fail("日期格式不正确");
        return ok(sleep.week(d.mac, day));
    }

    private static Object month(Req r) {
        Long y = r.l("year"), m = r.l("month");
        if (y == null || m == null || m < 1 || m > 12) return fail("年月不正确");
        if (r.p("mac") == null) return fail("设备MAC不能为空");
        return ok(sleep.month(r.p("mac"), YearMonth.of(y.intValue(), m.intValue())));
    }

    // ---- family ----

    /** Pending requests ("1") the caller sent or received, or agreed family ("2"). */
    private static Object familyList(Req r, String status) {
        if (r.other("userId")) return fail("无权查看");
        List<Object> list = new ArrayList<>();
        for (Link l : links) {
            if (!status.equals(l.status) || (l.userId != r.user.id && l.familyId != r.user.id)) continue;
            long other = l.userId == r.user.id ? l.familyId : l.userId;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", l.id);
            // A pending row keeps who asked whom; an agreed row is seen from the caller, familyId being the other user.
            m.put("userId", "1".equals(status) ? l.userId : r.user.id);
            m.put("familyId", "1".equals(status) ? l.familyId : other);
            m.put("status", l.status);
            m.put("avatar", users.get(other).avatar);
            m.put("nickName", users.get(other).nickName);
            m.put("createTime", l.createTime);
            list.add(m);
        }
        return ok(list);
    }

    /** By userId (a scanned QR) or by keyword in nickname, phone or id; the caller is left out. */
    private static Object search(Req r) {
        Long id = r.l("userId");
        String kw = r.p("keyword");
        if (id == null && kw == null) return fail("请输入搜索条件");
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.id == r.user.id) continue;
            boolean hit = id != null ? u.id == id
                    : u.nickName.contains(kw) || u.phone.contains(kw) || String.valueOf(u.id).equals(kw);
            if (hit) list.add(userInfo(u, true));
        }
        return ok(list);
    }

    private static Object addFamily(Req r) {
        if (r.other("userId")) return fail("无权操作");
        Long to = r.l("familyId");
        if (to == null || !users.containsKey(to)) return fail("用户不存在");
        if (to == r.user.id) return fail("不能添加自己为家人");
        for (Link l : links) {
            if (!((l.userId == r.user.id && l.familyId == to) || (l.userId == to && l.familyId == r.user.id))) continue;
            if ("2".equals(l.status)) return fail("你们已经是家人了");
            if ("1".equals(l.status)) return fail(l.userId == r.user.id ? "已发送申请，请等待对方同意" : "对方已向你发出申请，请在家人列表中处理");
        }
        link(r.user.id, to);
        return result(200, "申请已发送，请等待对方同意", null);
    }

    private static Object handleAddFamily(Req r) {
        Link l = null;
        for (Link x : links) if (r.l("userFamilyId") != null && x.id == r.l("userFamilyId")) l = x;
        if (l == null) return fail("申请不存在");
        if (l.familyId != r.user.id) return fail("无权处理该申请");
        if (!"1".equals(l.status)) return fail("该申请已处理");
        if ("1".equals(r.p("isAgree"))) {
            l.status = "2";
            return result(200, "已同意", null);
        }
        if ("0".equals(r.p("isAgree"))) {
            l.status = "3";
            return result(200, "已拒绝", null);
        }
        return fail("参数错误");
    }

    /** Followed users: here the caller's agreed family members. */
    private static Object friends(Req r) {
        if (r.other("userId")) return fail("无权查看");
        List<Object> list = new ArrayList<>();
        for (Link l : links) {
            if (!"2".equals(l.status) || (l.userId != r.user.id && l.familyId != r.user.id)) continue;
            User other = users.get(l.userId == r.user.id ? l.familyId : l.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", r.user.id);
            m.put("friendId", other.id);
            m.put("nickName", other.nickName);
            m.put("avatar", other.avatar);
            list.add(m);
        }
        return ok(list);
    }

    // ---- helpers ----

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return result(200, "操作成功", data);
    }

    private static Map<String, Object> fail(String msg) {
        return result(500, msg, null);
    }

    private static User addUser(String phone, String password, String nickName) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = password;
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    private static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private static Map<String, Object> userInfo(User u, boolean maskPhone) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("userName", maskPhone ? null : u.phone);
        m.put("nickName", u.nickName);
        m.put("phonenumber", maskPhone ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone);
        m.put("avatar", u.avatar);
        return m;
    }

    private static String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** Null when code is a live code sent to phone with one of types (it is used up), else the reason. */
    private static String useCode(String phone, String code, String... types) {
        boolean live = false;
        for (String type : types) {
            Code c = codes.get(phone + "|" + type);
            if (c == null || System.currentTimeMillis() - c.at > CODE_TTL_MS) continue;
            live = true;
            if (c.code.equals(code)) {
                codes.remove(phone + "|" + type);
                return null;
            }
        }
        return live ? "验证码错误" : "验证码已失效，请重新获取";
    }

    private static Device deviceByMac(String mac) {
        for (Device d : devices.values()) if (d.mac.equals(mac)) return d;
        return null;
    }

    /** The device with this MAC (made if new), its other fields updated from the non-null values. */
    private static Device device(String mac, String blueName, String friendlyName, String version, String types) {
        Device d = deviceByMac(mac);
        if (d == null) {
            d = new Device();
            d.id = nextDeviceId++;
            d.mac = mac;
            devices.put(d.id, d);
        }
        if (blueName != null) d.blueName = blueName;
        if (friendlyName != null) d.friendlyName = friendlyName;
        if (version != null) d.deviceVersion = version;
        if (types != null) d.deviceTypes = types;
        return d;
    }

    private static List<Long> bindings(long userId) {
        List<Long> l = bindings.get(userId);
        if (l == null) bindings.put(userId, l = new ArrayList<>());
        return l;
    }

    private static Map<String, Object> deviceBean(Device d, long userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", d.id);
        m.put("userId", userId);
        m.put("mac", d.mac);
        m.put("blueName", d.blueName);
        m.put("friendlyName", d.friendlyName);
        m.put("deviceVersion", d.deviceVersion);
        m.put("deviceTypes", d.deviceTypes);
        return m;
    }

    private static void link(long from, long to) {
        Link l = new Link();
        l.id = nextLinkId++;
        l.userId = from;
        l.familyId = to;
        l.status = "1";
        l.createTime = now();
        links.add(l);
    }

    private static boolean family(long a, long b) {
        for (Link l : links)
            if ("2".equals(l.status) && ((l.userId == a && l.familyId == b) || (l.userId == b && l.familyId == a))) return true;
        return false;
    }

    /** Saves an uploaded file and answers its path under the server ("/profile/avatar/12_1.jpg"). */
    private static String store(Part p, String folder) throws IOException {
        Matcher ext = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(p.filename == null ? "" : p.filename);
        String name = folder + "/" + System.currentTimeMillis() + "_" + nextFile++ + (ext.find() ? ext.group(1) : "");
        File f = new File(uploadDir, name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(p.data);
        }
        files.add("/profile/" + name);
        return "/profile/" + name;
    }

    private static String now() {
        return SleepData.TIME.format(LocalDateTime.now());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void log(String s) {
        System.out.println("[cloud-standin] " + s);
    }
}
