// Stand-in for the app's server, which can't be had here: a small in-memory HTTP server that
// serves the app's Retrofit API (answer.home.AnswerApi) for the tests and for local runs.
// Every reply is computed from the request and the server's state; nothing is canned.
package answer.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AnswerServer {
    static final int TARGET = 10;              // right answers per level and per withdraw chance
    static final double REWARD = 0.1, WITHDRAW = 0.3, AD_REWARD = 0.05;
    static final long WINDOW_MS = 600_000, RED_STEP_MS = 120_000;
    static final Object[][] TASKS = {{"1", "答对10题", 0.3}, {"2", "观看一次视频", 0.1}, {"3", "打开一个红包", 0.1}};
    static final Object[][] PRIZES = {{"0.1元", "0", 0.1}, {"谢谢参与", "1", 0.0}, {"0.2元", "0", 0.2},
            {"金币礼包", "1", 0.0}, {"0.5元", "0", 0.5}, {"谢谢参与", "1", 0.0}, {"1元", "0", 1.0}, {"再来一次", "1", 0.0}};
    static final String[] NAMES = {"张", "李", "王", "赵", "刘", "陈"};
    static final double[] TIERS = {0.3, 1, 5};
    static final Object NOT_FOUND = new Object();

    static class Q { String id, title, answer; List<String> options; }

    static class User {
        final String id, shortId;
        final long created = System.currentTimeMillis();
        int qIndex, combo, correct, today, loginDays = 1, ads;
        LocalDate day = LocalDate.now(), loginDay = day;
        double money;
        long chanceAt, richAt; // when the withdraw chance opened / money first reached WITHDRAW (0 = not)
        final Set<Integer> opened = new HashSet<>(), doubledRed = new HashSet<>();
        final Set<String> done = new HashSet<>(), doubledTask = new HashSet<>();
        User(String id, String shortId) { this.id = id; this.shortId = shortId; }
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    record Req(Map<String, String> query, String raw, String token) {
        String q(String k) { return query.getOrDefault(k, ""); }
        String b(String k) {
            JsonObject o = raw.isBlank() ? null : GSON.fromJson(raw, JsonObject.class);
            JsonElement e = o == null ? null : o.get(k);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    static final Gson GSON = new Gson();
    private final List<Q> bank;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), devices = new HashMap<>();
    private final Random random = new Random();
    private boolean adOpen = true, danmuOpen = true;
    private int seq, bullets = NAMES.length;
    private HttpServer http;
    private ExecutorService executor;

    private AnswerServer() throws IOException {
        try (InputStream in = AnswerServer.class.getResourceAsStream("/question_bank.json")) {
            if (in == null) throw new IOException("question_bank.json is not on the class path");
            bank = Arrays.asList(GSON.fromJson(new InputStreamReader(in, UTF_8), Q[].class));
        }
    }

    public static AnswerServer start(int port) {
        try {
            AnswerServer s = new AnswerServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.executor = Executors.newCachedThreadPool();
            s.http.setExecutor(s.executor);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server: " + e.getMessage(), e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        AnswerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---- test hooks ----

    public synchronized void setSwitches(boolean adOpen, boolean danmuOpen) {
        this.adOpen = adOpen;
        this.danmuOpen = danmuOpen;
    }

    public synchronized void setBullets(int count) { bullets = count; }

    public synchronized void setMoney(String userId, double money) { money(user(userId), money); }

    public synchronized void setCorrectCount(String userId, int count) { user(userId).correct = count; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String token = ex.getRequestHeaders().getFirst("token");
            Req r = new Req(query(ex.getRequestURI().getRawQuery()),
                    new String(ex.getRequestBody().readAllBytes(), UTF_8), token == null ? "" : token);
            Map<String, Object> reply;
            try {
                Object data;
                synchronized (this) { data = call(path, r); }
                if (data == NOT_FOUND) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                reply = obj("code", 200, "msg", "success", "data", data);
            } catch (Fail f) {
                reply = obj("code", f.code, "msg", f.getMessage());
            } catch (RuntimeException e) {
                reply = obj("code", 400, "msg", "请求错误: " + e.getMessage());
            }
            byte[] bytes = GSON.toJson(reply).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        }
    }

    private Object call(String path, Req r) {
        return switch (path) {
            case "login/wx" -> login(r);
            case "question/first" -> question(bank.get(0), null);
            case "question/get" -> { User u = user(r.b("userId")); yield question(bank.get(u.qIndex), u); }
            case "question/check" -> check(r);
            case "user/info" -> info(user(r.q("userId")));
            // a guest (no userId) gets the timetable of a user who starts now
            case "red/ten" -> redTen(r.q("userId").isEmpty() ? new User("", "") : user(r.q("userId")));
            case "red/open" -> redOpen(r);
            case "luckDraw" -> luckDraw(user(r.q("userId")));
            case "task/unfinished" -> unfinished(byToken(r));
            case "task/complete" -> complete(r);
            case "switch" -> obj("adOpen", adOpen, "danmuOpen", danmuOpen);
            case "bulletScreens" -> bullets();
            case "ad/see" -> seeAd(user(r.q("userId")));
            case "ad/seeRedOrTask" -> seeRedOrTask(r);
            case "user/deleteSelf" -> deleteSelf(byToken(r));
            default -> NOT_FOUND;
        };
    }

    // ---- the API ----

    private Object login(Req r) {
        if (r.b("code").isEmpty()) throw fail("code不能为空");
        String device = r.b("deviceId");
        User u = users.get(devices.get(device));
        if (u == null) {
            u = new User(UUID.randomUUID().toString().replace("-", ""), String.valueOf(100000 + ++seq));
            users.put(u.id, u);
            devices.put(device, u.id);
        } else if (!u.loginDay.equals(LocalDate.now())) {
            u.loginDay = LocalDate.now();
            u.loginDays++;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return obj("userId", u.id, "token", token);
    }

    private Object question(Q q, User u) {
        Map<String, Object> m = obj("id", q.id, "title", q.title, "options", q.options);
        if (u != null) {
            m.put("answerCount", String.valueOf(u.correct % TARGET));
            m.put("targetCount", String.valueOf(TARGET));
        }
        return m;
    }

    private Object check(Req r) {
        User u = user(r.b("userId"));
        String id = r.b("questionId");
        Q q = bank.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> fail("题目不存在"));
        boolean right = q.answer.equals(r.b("selection").trim());
        double reward = 0, bonus = 0;
        boolean levelUp = false;
        u.qIndex = (u.qIndex + 1) % bank.size();
        if (right) {
            u.combo++;
            u.correct++;
            u.today++;
            int pct = u.combo >= 50 ? 50 : u.combo >= 30 ? 30 : u.combo >= 15 ? 20 : u.combo >= 5 ? 10 : 0;
            reward = REWARD;
            bonus = round(reward * pct / 100);
            money(u, u.money + reward + bonus);
            levelUp = u.correct % TARGET == 0;
            if (levelUp) u.chanceAt = System.currentTimeMillis();
        } else {
            u.combo = 0;
        }
        return obj("right", right, "answer", q.answer, "comboCount", u.combo, "reward", reward, "bonus", bonus,
                "isLevelUp", levelUp, "money", u.money, "answerCount", String.valueOf(u.correct % TARGET),
                "targetCount", String.valueOf(TARGET));
    }

    private Object info(User u) {
        long chance = left(u.chanceAt);
        boolean rich = u.money >= WITHDRAW;
        return obj("uid", u.id, "shortId", u.shortId, "avatar", "", "level", String.valueOf(1 + u.correct / TARGET),
                "money", u.money, "correctCount", u.correct, "todayCorrectCount", u.today, "loginDays", u.loginDays,
                "withdrawQuestionCount", TARGET, "withdrawAmount", WITHDRAW,
                "withdrawChanceStatus", chance > 0 ? "1" : "0", "withdrawChanceTime", chance,
                "withdrawStatus", rich ? "1" : "0", "withdrawExpireTime", rich ? left(u.richAt) : 0L);
    }

    private Object redTen(User u) {
        List<Long> times = new ArrayList<>();
        int ready = 0;
        for (int i = 1; i <= 10; i++) {
            long t = u.opened.contains(i) ? -1 : redWait(u, i);
            times.add(t);
            if (t == 0) ready++;
        }
        return obj("times", times, "openCount", ready);
    }

    private Object redOpen(Req r) {
        User u = user(r.b("userId"));
        int no = redNo(r.b("redEnveNo"));
        if (u.opened.contains(no)) throw fail("红包已领取");
        if (redWait(u, no) > 0) throw fail("红包还未到时间");
        u.opened.add(no);
        money(u, u.money + redAmount(no));
        return obj("amount", redAmount(no), "type", "red");
    }

    private Object luckDraw(User u) {
        int i = random.nextInt(PRIZES.length);
        Object[] p = PRIZES[i];
        if ("0".equals(p[1])) money(u, u.money + (double) p[2]);
        return obj("prizeIndex", i, "prizeName", p[0], "prizeType", p[1], "amount", p[2]);
    }

    private Object unfinished(User u) {
        List<Object> list = new ArrayList<>();
        for (Object[] t : TASKS) {
            if (!u.done.contains(t[0])) list.add(obj("taskNo", t[0], "title", t[1], "reward", t[2]));
        }
        return obj("tasks", list);
    }

    private Object complete(Req r) {
        User u = byToken(r);
        Object[] t = task(r.b("taskNo"));
        if (u.done.contains(t[0])) throw fail("任务已完成");
        if (!achieved(u, (String) t[0])) throw fail("任务未完成");
        u.done.add((String) t[0]);
        money(u, u.money + (double) t[2]);
        return "任务完成，奖励" + fmt((double) t[2]) + "元";
    }

    private Object bullets() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < bullets; i++) {
            list.add(obj("content", "恭喜" + NAMES[i] + "**成功提现" + fmt(TIERS[i % TIERS.length]) + "元"));
        }
        return list;
    }

    private Object seeAd(User u) {
        u.ads++;
        money(u, u.money + AD_REWARD);
        return "观看成功，奖励" + fmt(AD_REWARD) + "元";
    }

    private Object seeRedOrTask(Req r) {
        User u = byToken(r);
        String no = r.b("no");
        double amount = switch (r.b("type")) {
            case "red" -> {
                int n = redNo(no);
                if (!u.opened.contains(n)) throw fail("红包未领取");
                if (!u.doubledRed.add(n)) throw fail("红包奖励已翻倍");
                yield redAmount(n);
            }
            case "task" -> {
                Object[] t = task(no);
                if (!u.done.contains(no)) throw fail("任务未完成");
                if (!u.doubledTask.add(no)) throw fail("任务奖励已翻倍");
                yield (double) t[2];
            }
            default -> throw fail("类型错误");
        };
        u.ads++;
        money(u, u.money + amount);
        return "翻倍成功，奖励" + fmt(amount) + "元";
    }

    private Object deleteSelf(User u) {
        users.remove(u.id);
        tokens.values().removeIf(u.id::equals);
        devices.values().removeIf(u.id::equals);
        return "账号已注销";
    }

    // ---- helpers ----

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw fail("用户不存在");
        if (!u.day.equals(LocalDate.now())) {
            u.day = LocalDate.now();
            u.today = 0;
        }
        return u;
    }

    private User byToken(Req r) {
        String id = tokens.get(r.token());
        if (id == null) throw new Fail(401, "请先登录");
        return user(id);
    }

    private static Object[] task(String no) {
        for (Object[] t : TASKS) if (t[0].equals(no)) return t;
        throw fail("任务不存在");
    }

    /** Whether the user has done what task no asks: ten right answers, a watched video, an opened packet. */
    private static boolean achieved(User u, String no) {
        return switch (no) {
            case "1" -> u.correct >= TARGET;
            case "2" -> u.ads > 0;
            default -> !u.opened.isEmpty();
        };
    }

    private static int redNo(String s) {
        int no;
        try {
            no = Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            no = 0;
        }
        if (no < 1 || no > 10) throw fail("红包不存在");
        return no;
    }

    private static double redAmount(int no) { return round(0.05 + 0.01 * no); }

    /** Seconds until red packet no is ready: packet i is ready (i-1)*120 s after the user was created. */
    private static long redWait(User u, int no) {
        return Math.max(0, (u.created + (no - 1) * RED_STEP_MS - System.currentTimeMillis() + 999) / 1000);
    }

    /** Seconds left of a 600 s window opened at since (0 = never opened). */
    private static long left(long since) {
        return since == 0 ? 0 : Math.max(0, (since + WINDOW_MS - System.currentTimeMillis() + 999) / 1000);
    }

    private static void money(User u, double value) {
        u.money = round(value);
        if (u.money < WITHDRAW) u.richAt = 0;
        else if (u.richAt == 0) u.richAt = System.currentTimeMillis();
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static String fmt(double v) { return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString(); }

    private static Fail fail(String msg) { return new Fail(400, msg); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }
}
