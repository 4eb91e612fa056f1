/*
 * BackendServer: a small local STAND-IN for the app's backend service at HttpUtil.HOST (the real
 * service cannot be reached here). It is NOT the real service. It runs on com.sun.net.httpserver,
 * keeps all state in memory (seeded from /seed.json on the class path) and computes every reply
 * from that state and the request. Replies are HTTP 200 JSON {"ret", "message", "data"}; ret 0 is
 * success, 401 means a missing or unknown access_token. Face matching is not available, so a
 * stand-in rule decides it (the upload is a readable image). Video links serve a generated WAV
 * sound track (audio only) of the seeded length; the app download is placeholder bytes.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String EXPIRED = "登录已过期,请重新登录";
    static final String[] CATEGORY = {"", "安全例会信息", "公司信息", "货运共享", "政策法规", "运管服务", "交警专栏", "事故警示", "学习资料"};

    // ---- seed / state classes (Gson fills the non-transient fields from seed.json) ----
    static class User {
        int id, type; String phone, password, name, license_plate, driving_license, qualification_license, registration_id;
        boolean face; Set<String> read_notices; Set<Integer> finished_studies, passed_exams; Map<Integer, Integer> plan_mins;
        transient byte[] faceBytes; transient String created;
        transient List<JsonObject> faceChecks = new ArrayList<>(), examAttempts = new ArrayList<>(), planRecords = new ArrayList<>();
    }
    static class Notice { String id, title, content, time; int category, type, days_ago; transient LocalDateTime created; }
    static class Option { int value; String content; }
    static class Item { int item_id, type, score, answer; String question; List<Option> options; }
    static class Exam { int id; String title; List<Item> items; }
    static class Study { int id, months_ago, day, video_secs; String title, content, time; Exam exam; transient LocalDateTime created; }
    static class Plan { int id, video_secs, stated_mins, begin_days, end_days; String title, content; transient LocalDate begin, end; }
    static class AppVersion { double version; String content, file_name, file_text; int file_size; }
    static class Seed { int pass_mark = 60; List<User> users; List<Notice> notices; List<Study> studies; List<Plan> plans; AppVersion app_version; }

    static class Req {
        String method, path, host; Map<String, String> params = new HashMap<>(); Map<String, byte[]> files = new HashMap<>();
        String p(String k) { String v = params.get(k); return v == null ? null : v.trim(); }
        boolean has(String k) { String v = p(k); return v != null && !v.isEmpty(); }
    }
    /** A reply that ends request handling early (error codes). */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L; final int ret; Reply(int ret, String msg) { super(msg, null, false, false); this.ret = ret; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed seed;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private long nextFaceVerifyId = 1, nextUserId = 1;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("/seed.json not found on the class path");
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        LocalDate today = LocalDate.now();
        for (User u : seed.users) {
            if (u.read_notices == null) u.read_notices = new LinkedHashSet<>();
            if (u.finished_studies == null) u.finished_studies = new LinkedHashSet<>();
            if (u.passed_exams == null) u.passed_exams = new LinkedHashSet<>();
            if (u.plan_mins == null) u.plan_mins = new HashMap<>();
            u.faceChecks = new ArrayList<>(); u.examAttempts = new ArrayList<>(); u.planRecords = new ArrayList<>();
            u.created = LocalDateTime.now().format(TIME);
            if (u.face) u.faceBytes = generatedFace(u.name);
            users.add(u); nextUserId = Math.max(nextUserId, u.id + 1L);
        }
        for (Notice n : seed.notices)
            n.created = today.minusDays(n.days_ago).atTime(LocalTime.parse(n.time == null ? "09:00:00" : n.time));
        for (Study s : seed.studies) {
            YearMonth ym = YearMonth.from(today).minusMonths(s.months_ago);
            int day = Math.max(1, Math.min(s.day, s.months_ago == 0 ? today.getDayOfMonth() : ym.lengthOfMonth()));
            s.created = ym.atDay(day).atTime(LocalTime.parse(s.time == null ? "09:00:00" : s.time));
        }
        for (Plan p : seed.plans) { p.begin = today.plusDays(p.begin_days); p.end = today.plusDays(p.end_days); }
    }

    // ---- lifecycle ----
    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        b.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::handle);
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(b.server::start, "backend-stub-start");
        starter.setDaemon(true); starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        b.baseUrl = "http://127.0.0.1:" + b.server.getAddress().getPort();
        return b;
    }

    public String baseUrl() { return baseUrl; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** Starts one server per JVM (shared across class loaders through the ds.host property). */
    public static synchronized String ensureStarted() {
        synchronized (System.getProperties()) {
            String host = System.getProperty("ds.host");
            if (host != null && !host.isEmpty()) return host;
            host = start(0).baseUrl();
            System.setProperty("ds.host", host);
            return host;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(b.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.startsWith("/page/") || r.path.startsWith("/files/") || r.path.startsWith("/media/")) { serveResource(ex, r); return; }
            JsonObject out = new JsonObject();
            try {
                JsonElement data;
                synchronized (this) { data = api(r); }
                out.addProperty("ret", 0); out.addProperty("message", "success"); out.add("data", data == null ? new JsonObject() : data);
            } catch (Reply e) {
                out.addProperty("ret", e.ret); out.addProperty("message", e.getMessage()); out.add("data", new JsonObject());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JsonObject out = new JsonObject();
            out.addProperty("ret", 500); out.addProperty("message", "服务器错误: " + e); out.add("data", new JsonObject());
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally { ex.close(); }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        r.host = hostHeader == null ? null : "http://" + hostHeader;
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct, r);
        else if (body.length > 0) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data parser: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) { pos = next; continue; }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headerEnd + 4 ? next - 2 : headerEnd + 4; // drop the CRLF before the delimiter
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) r.files.put(name, content);
                else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replaceAll("^\"|\"$", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers ----
    private String link(Req r, String path) { return (r.host != null ? r.host : baseUrl) + path; }

    private User auth(Req r) {
        String t = r.p("access_token");
        User u = t == null ? null : tokens.get(t);
        if (u == null) throw new Reply(401, EXPIRED);
        return u;
    }

    private static int intParam(Req r, String k) {
        try { return Integer.parseInt(r.p(k)); } catch (Exception e) { throw new Reply(1, "参数错误: " + k); }
    }

    private static String require(Req r, String k, String msg) {
        if (!r.has(k)) throw new Reply(1, msg);
        return r.p(k);
    }

    private String newToken(User u) { String t = UUID.randomUUID().toString(); tokens.put(t, u); return t; }

    private User byPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }
    private Notice notice(String id) {
        for (Notice n : seed.notices) if (n.id.equals(id)) return n;
        return null;
    }
    private Study study(int id) {
        for (Study s : seed.studies) if (s.id == id) return s;
        return null;
    }
    private Plan plan(int id) {
        for (Plan p : seed.plans) if (p.id == id) return p;
        return null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private JsonObject userView(Req r, User u) {
        return obj("name", u.name, "phone", u.phone, "license_plate", u.license_plate, "driving_license", u.driving_license,
                "qualification_license", u.qualification_license, "type", u.type,
                "face_url", u.faceBytes == null ? "" : link(r, "/files/face/" + u.id + ".jpg"));
    }

    private String videoLink(Req r, String kind, int id, int secs) {
        return secs > 0 ? link(r, "/media/" + kind + "/" + id + ".wav") : "";
    }

    private JsonObject studyJson(Req r, User u, Study s) {
        return obj("id", s.id, "title", s.title, "detail", link(r, "/page/study/" + s.id),
                "video", videoLink(r, "study", s.id, s.video_secs), "is_finished", u.finished_studies.contains(s.id) ? 1 : 0,
                "is_exam", s.exam != null ? 1 : 0, "create_time", s.created.format(TIME));
    }

    /** Finds the study item named by study_id or exam_id; the study must be finished by this user. */
    private Study examStudy(Req r, User u) {
        Study s = null;
        if (r.has("study_id")) s = study(intParam(r, "study_id"));
        else if (r.has("exam_id")) {
            int examId = intParam(r, "exam_id");
            for (Study x : seed.studies) if (x.exam != null && x.exam.id == examId) s = x;
        } else throw new Reply(1, "缺少参数 study_id 或 exam_id");
        if (s == null) throw new Reply(404, "考核不存在");
        if (s.exam == null) throw new Reply(1, "该学习没有考核");
        if (!u.finished_studies.contains(s.id)) throw new Reply(10201, "请先完成学习");
        return s;
    }

    // ---- API ----
    private JsonElement api(Req r) {
        switch (r.path) {
            case "/user/signup": {
                String phone = require(r, "phone", "请输入手机号"), password = require(r, "password", "请输入密码");
                String name = require(r, "name", "请输入姓名");
                if (byPhone(phone) != null) throw new Reply(1, "该手机号已注册");
                int type = r.has("type") ? intParam(r, "type") : 1;
                if (type < 1 || type > 7) throw new Reply(1, "用户类型错误");
                User u = new User();
                u.id = (int) nextUserId++; u.phone = phone; u.password = password; u.name = name; u.type = type;
                u.license_plate = Objects.toString(r.p("license_plate"), ""); u.driving_license = Objects.toString(r.p("driving_license"), "");
                u.qualification_license = Objects.toString(r.p("qualification_license"), "");
                u.faceBytes = r.files.get("face_image"); u.face = u.faceBytes != null;
                u.read_notices = new LinkedHashSet<>(); u.finished_studies = new LinkedHashSet<>(); u.passed_exams = new LinkedHashSet<>();
                u.plan_mins = new HashMap<>(); u.created = LocalDateTime.now().format(TIME);
                users.add(u);
                return obj("phone", u.phone, "access_token", newToken(u));
            }
            case "/user/login": {
                User u = byPhone(Objects.toString(r.p("phone"), ""));
                if (u == null || !u.password.equals(r.params.get("password"))) throw new Reply(1, "手机号或密码错误");
                return obj("access_token", newToken(u), "phone", u.phone);
            }
            case "/user/exist":
                return obj("is_exist", byPhone(require(r, "phone", "请输入手机号")) != null ? 1 : 0);
            case "/user/view":
                return userView(r, auth(r));
            case "/user/update": {
                User u = auth(r);
                if (r.params.containsKey("name") && !r.has("name")) throw new Reply(1, "姓名不能为空");
                if (r.has("type")) {
                    int type = intParam(r, "type");
                    if (type < 1 || type > 7) throw new Reply(1, "用户类型错误");
                    u.type = type;
                }
                if (r.has("name")) u.name = r.p("name");
                if (r.params.containsKey("driving_license")) u.driving_license = r.p("driving_license");
                if (r.params.containsKey("qualification_license")) u.qualification_license = r.p("qualification_license");
                return userView(r, u);
            }
            case "/user/face-verify2": {
                User u = auth(r);
                byte[] img = r.files.get("face_image");
                if (img == null || img.length == 0) throw new Reply(1, "请上传人脸照片");
                int type = r.has("type") ? intParam(r, "type") : 0;
                boolean match;
                try { match = ImageIO.read(new ByteArrayInputStream(img)) != null; } catch (IOException e) { match = false; }
                long id = nextFaceVerifyId++;
                u.faceChecks.add(obj("id", id, "type", type, "is_match", match ? 1 : 0, "time", LocalDateTime.now().format(TIME)));
                return obj("is_match", match ? 1 : 0, "face_verify_id", id, "type", type);
            }
            case "/user/registration": {
                User u = auth(r);
                u.registration_id = require(r, "registration_id", "缺少 registration_id");
                return obj("registration_id", u.registration_id);
            }
            case "/notice/list": {
                User u = auth(r);
                int category = intParam(r, "type");
                List<Notice> list = new ArrayList<>();
                for (Notice n : seed.notices) if (n.category == category) list.add(n);
                list.sort((a, b) -> b.created.compareTo(a.created));
                JsonArray arr = new JsonArray();
                for (Notice n : list)
                    arr.add(obj("id", n.id, "title", n.title, "create_time", n.created.format(TIME), "link", link(r, "/page/notice/" + n.id),
                            "type", n.type, "is_read", u.read_notices.contains(n.id)));
                return arr;
            }
            case "/notice/read": {
                User u = auth(r);
                Notice n = notice(require(r, "notice_id", "缺少 notice_id"));
                if (n == null) throw new Reply(404, "通知不存在");
                u.read_notices.add(n.id);
                return obj("notice_id", n.id, "is_read", true);
            }
            case "/study/list":
            case "/study/past": {
                User u = auth(r);
                boolean past = r.path.endsWith("past");
                YearMonth now = YearMonth.now();
                List<Study> list = new ArrayList<>();
                for (Study s : seed.studies) {
                    boolean thisMonth = YearMonth.from(s.created).equals(now);
                    if (past ? (!thisMonth && s.created.isBefore(now.atDay(1).atStartOfDay()) && !u.finished_studies.contains(s.id)) : thisMonth) list.add(s);
                }
                list.sort((a, b) -> b.created.compareTo(a.created));
                JsonArray arr = new JsonArray();
                for (Study s : list) arr.add(studyJson(r, u, s));
                return arr;
            }
            case "/study/finish": {
                User u = auth(r);
                Study s = study(intParam(r, "study_id"));
                if (s == null) throw new Reply(404, "学习内容不存在");
                u.finished_studies.add(s.id);
                return obj("study_id", s.id, "is_finished", 1);
            }
            case "/exam": {
                User u = auth(r);
                Study s = examStudy(r, u);
                JsonArray items = new JsonArray();
                for (Item it : s.exam.items) {
                    JsonArray opts = new JsonArray();
                    if (it.options != null) for (Option o : it.options) opts.add(obj("value", o.value, "content", o.content));
                    items.add(obj("item_id", String.valueOf(it.item_id), "type", it.type, "question", it.question, "score", it.score, "options", opts));
                }
                return obj("title", s.exam.title, "create_time", s.created.format(TIME),
                        "is_finished", u.passed_exams.contains(s.exam.id) ? 1 : 0, "items", items);
            }
            case "/exam/finish": {
                User u = auth(r);
                Study s = examStudy(r, u);
                Map<Integer, Integer> answers = new HashMap<>();
                try {
                    for (JsonElement e : new JsonParser().parse(require(r, "answers", "缺少答案")).getAsJsonArray()) {
                        JsonObject a = e.getAsJsonObject();
                        answers.put(a.get("item_id").getAsInt(), a.has("answer") ? a.get("answer").getAsInt() : 0);
                    }
                } catch (Reply e) { throw e; } catch (Exception e) { throw new Reply(1, "答案格式错误"); }
                int score = 0, total = 0;
                JsonArray errors = new JsonArray();
                for (Item it : s.exam.items) {
                    total += it.score;
                    if (answers.getOrDefault(it.item_id, 0) == it.answer) score += it.score;
                    else errors.add(String.valueOf(it.item_id));
                }
                boolean pass = score >= seed.pass_mark;
                if (pass) u.passed_exams.add(s.exam.id);
                u.examAttempts.add(obj("exam_id", s.exam.id, "score", score, "is_pass", pass ? 1 : 0,
                        "face_verify_ids", Objects.toString(r.p("face_verify_ids"), ""), "time", LocalDateTime.now().format(TIME)));
                String msg = pass ? "考核通过,得分" + score + "分" : "考核未通过,得分" + score + "分(满分" + total + "分,及格" + seed.pass_mark + "分),请重新学习";
                return obj("score", score, "is_pass", pass ? 1 : 0, "errors", errors, "message", msg);
            }
            case "/plan/list": {
                User u = auth(r);
                JsonArray arr = new JsonArray();
                for (Plan p : seed.plans)
                    arr.add(obj("id", p.id, "title", p.title, "content", p.content, "video", videoLink(r, "plan", p.id, p.video_secs),
                            "stated_mins", String.valueOf(p.stated_mins), "valid_mins", String.valueOf(u.plan_mins.getOrDefault(p.id, 0)),
                            "is_expired", p.end.isBefore(LocalDate.now()) ? 1 : 0,
                            "begin_date", p.begin.toString(), "end_date", p.end.toString()));
                return arr;
            }
            case "/plan/record": {
                User u = auth(r);
                Plan p = plan(intParam(r, "plan_id"));
                if (p == null) throw new Reply(404, "学习计划不存在");
                int mins = intParam(r, "mins");
                if (mins <= 0) throw new Reply(1, "学习时长无效");
                int total = u.plan_mins.merge(p.id, mins, Integer::sum);
                u.planRecords.add(obj("plan_id", p.id, "mins", mins, "face_verify_ids", Objects.toString(r.p("face_verify_ids"), ""),
                        "time", LocalDateTime.now().format(TIME)));
                return obj("plan_id", p.id, "valid_mins", String.valueOf(total));
            }
            case "/stat": {
                User u = auth(r);
                String t = "?access_token=" + r.p("access_token");
                JsonArray base = new JsonArray(), study = new JsonArray(), exam = new JsonArray();
                base.add(obj("title", "基础信息统计", "link", link(r, "/page/stat/base" + t)));
                study.add(obj("title", "安全例会学习统计", "link", link(r, "/page/stat/meeting" + t)));
                study.add(obj("title", "各栏目阅读统计", "link", link(r, "/page/stat/notices" + t)));
                exam.add(obj("title", "日常安全培训学习统计", "link", link(r, "/page/stat/study" + t)));
                exam.add(obj("title", "学习计划完成统计", "link", link(r, "/page/stat/plan" + t)));
                return obj("base", base, "study", study, "exam", exam);
            }
            case "/support/feedback": {
                String title = require(r, "title", "请输入反馈标题"), content = require(r, "content", "请输入反馈内容");
                User u = r.has("access_token") ? tokens.get(r.p("access_token")) : null;
                JsonObject fb = obj("id", feedbacks.size() + 1, "title", title, "content", content,
                        "phone", u == null ? "" : u.phone, "create_time", LocalDateTime.now().format(TIME));
                feedbacks.add(fb);
                return obj("id", feedbacks.size());
            }
            case "/appversion": {
                AppVersion v = seed.app_version;
                return obj("version", v.version, "download_url", link(r, "/files/app/" + v.file_name), "content", v.content);
            }
            default:
                throw new Reply(404, "接口不存在: " + r.path);
        }
    }

    // ---- pages and files ----
    private void serveResource(HttpExchange ex, Req r) throws IOException {
        String[] seg = r.path.substring(1).split("/");
        byte[] body = null; String type = "text/html; charset=utf-8";
        synchronized (this) {
            if (seg.length == 3 && seg[0].equals("page") && seg[1].equals("notice")) {
                Notice n = notice(seg[2]);
                if (n != null) body = page(n.title, "<p>" + CATEGORY[Math.min(Math.max(n.category, 0), 8)] + " · " + n.created.format(TIME) + "</p>" + paragraphs(n.content));
            } else if (seg.length == 3 && seg[0].equals("page") && seg[1].equals("study")) {
                Study s = study(toInt(seg[2]));
                if (s != null) body = page(s.title, "<p>" + s.created.format(TIME) + "</p>" + paragraphs(s.content));
            } else if (seg.length == 3 && seg[0].equals("page") && seg[1].equals("stat")) {
                User u = tokens.get(Objects.toString(r.p("access_token"), ""));
                body = u == null ? page("统计", "<p>" + EXPIRED + "</p>") : statPage(seg[2], u);
            } else if (seg.length == 3 && seg[0].equals("files") && seg[1].equals("face")) {
                int id = toInt(seg[2].replace(".jpg", ""));
                for (User u : users) if (u.id == id && u.faceBytes != null) { body = u.faceBytes; type = body[0] == (byte) 0x89 ? "image/png" : "image/jpeg"; }
            } else if (seg.length == 3 && seg[0].equals("files") && seg[1].equals("app") && seg[2].equals(seed.app_version.file_name)) {
                byte[] text = seed.app_version.file_text.getBytes(StandardCharsets.UTF_8);
                body = new byte[seed.app_version.file_size];
                for (int i = 0; i < body.length; i++) body[i] = text[i % text.length];
                type = "application/vnd.android.package-archive";
            } else if (seg.length == 3 && seg[0].equals("media")) {
                int id = toInt(seg[2].replace(".wav", "")), secs = 0;
                if (seg[1].equals("study") && study(id) != null) secs = study(id).video_secs;
                if (seg[1].equals("plan") && plan(id) != null) secs = plan(id).video_secs;
                if (secs > 0) { body = wav(secs); type = "audio/wav"; }
            }
        }
        if (body == null) send(ex, 404, "text/html; charset=utf-8", page("404", "<p>页面不存在</p>"));
        else send(ex, 200, type, body);
    }

    private byte[] statPage(String kind, User u) {
        StringBuilder t = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        switch (kind) {
            case "base": {
                int passed = u.passed_exams.size(), checks = u.faceChecks.size(), matched = 0;
                for (JsonObject c : u.faceChecks) matched += c.get("is_match").getAsInt();
                row(t, "项目", "内容");
                row(t, "姓名", u.name); row(t, "手机号", u.phone); row(t, "车牌号", u.license_plate);
                row(t, "驾驶证号", u.driving_license); row(t, "从业资格证号", u.qualification_license); row(t, "用户类型(位掩码)", String.valueOf(u.type));
                row(t, "已读通知", u.read_notices.size() + " / " + seed.notices.size());
                row(t, "已完成学习", u.finished_studies.size() + " / " + seed.studies.size());
                row(t, "已通过考核", String.valueOf(passed)); row(t, "考核次数", String.valueOf(u.examAttempts.size()));
                row(t, "人脸验证(通过/总数)", matched + " / " + checks);
                row(t, "推送绑定", u.registration_id == null ? "未绑定" : u.registration_id);
                return page("基础信息统计", t + "</table>");
            }
            case "meeting":
            case "notices": {
                row(t, "栏目", "通知", "需确认学习", "已读");
                for (int c = 1; c <= 8; c++) {
                    if (kind.equals("meeting") && c != 1) continue;
                    int all = 0, confirm = 0, read = 0;
                    for (Notice n : seed.notices)
                        if (n.category == c) { all++; if (n.type == 0) confirm++; if (u.read_notices.contains(n.id)) read++; }
                    row(t, CATEGORY[c], String.valueOf(all), String.valueOf(confirm), String.valueOf(read));
                }
                if (kind.equals("meeting")) {
                    t.append("</table><p>例会明细</p><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
                    row(t, "标题", "日期", "状态");
                    for (Notice n : seed.notices)
                        if (n.category == 1) row(t, n.title, n.created.toLocalDate().toString(), u.read_notices.contains(n.id) ? "已学习" : "未学习");
                }
                return page(kind.equals("meeting") ? "安全例会学习统计" : "各栏目阅读统计", t + "</table>");
            }
            case "study": {
                row(t, "学习内容", "日期", "学习", "考核", "最高分");
                for (Study s : seed.studies) {
                    int best = -1;
                    for (JsonObject a : u.examAttempts) if (s.exam != null && a.get("exam_id").getAsInt() == s.exam.id) best = Math.max(best, a.get("score").getAsInt());
                    row(t, s.title, s.created.toLocalDate().toString(), u.finished_studies.contains(s.id) ? "已完成" : "未完成",
                            s.exam == null ? "无" : u.passed_exams.contains(s.exam.id) ? "已通过" : "未通过", best < 0 ? "-" : String.valueOf(best));
                }
                return page("日常安全培训学习统计", t + "</table>");
            }
            case "plan": {
                row(t, "学习计划", "起止日期", "要求(分钟)", "已学(分钟)", "状态");
                for (Plan p : seed.plans) {
                    int mins = u.plan_mins.getOrDefault(p.id, 0);
                    row(t, p.title, p.begin + " ~ " + p.end, String.valueOf(p.stated_mins), String.valueOf(mins),
                            mins >= p.stated_mins ? "已完成" : p.end.isBefore(LocalDate.now()) ? "已过期,需补学" : "学习中");
                }
                return page("学习计划完成统计", t + "</table>");
            }
            default:
                return page("统计", "<p>没有这个统计</p>");
        }
    }

    private static void row(StringBuilder t, String... cells) {
        t.append("<tr>");
        for (String c : cells) t.append("<td>").append(esc(c)).append("</td>");
        t.append("</tr>");
    }

    private static String paragraphs(String content) {
        StringBuilder sb = new StringBuilder();
        for (String p : Objects.toString(content, "").split("\\|")) sb.append("<p>").append(esc(p)).append("</p>");
        return sb.toString();
    }

    private static byte[] page(String title, String bodyHtml) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + bodyHtml + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return Objects.toString(s, "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int toInt(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    /** A small face-like JPEG drawn for seeded users that have a face photo. */
    private static byte[] generatedFace(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xDDE6F0)); g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0xF1C27D)); g.fillOval(20, 12, 56, 68);
        g.setColor(Color.DARK_GRAY); g.fillOval(34, 36, 8, 8); g.fillOval(54, 36, 8, 8); g.drawArc(36, 50, 24, 14, 200, 140);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** An 8 kHz mono 8-bit PCM WAV with a quiet tone, standing in for a video track of the given length. */
    private static byte[] wav(int secs) {
        int rate = 8000, n = rate * secs;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        DataOutputStream d = new DataOutputStream(out);
        try {
            d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n)); d.writeBytes("WAVEfmt ");
            d.writeInt(Integer.reverseBytes(16)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1));
            d.writeInt(Integer.reverseBytes(rate)); d.writeInt(Integer.reverseBytes(rate)); d.writeShort(Short.reverseBytes((short) 1));
            d.writeShort(Short.reverseBytes((short) 8)); d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n));
            for (int i = 0; i < n; i++) d.writeByte(128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / rate)));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }
}
