package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/** The server's state: the data file as loaded, the users and everything they made. */
class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final String base;
    final JsonObject data;
    final List<User> users = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    final Map<String, String> anonCursors = new HashMap<>();
    final List<JsonObject> feed = new ArrayList<>(), queued = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>(), myTasks = new ArrayList<>(), qrcodes = new ArrayList<>();
    final List<JsonObject> withdraws = new ArrayList<>(), requests = new ArrayList<>();
    final List<byte[]> uploads = new ArrayList<>();
    final List<String> uploadTypes = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    int seq = 1000;

    /** A refusal: answered as success=false with the message in rm. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    static class User {
        int id, gender, gold, hanshui, qdDays, devoted, devotedGrand;
        String token, phone = "", name, avatar, birth = "", wx = "", promo, qdDate = "", countsDate = "";
        double balance;
        boolean newReg = true;
        User parent;
        JsonObject bank, agency;
        final Set<Integer> favs = new LinkedHashSet<>(), ignored = new HashSet<>(), newDone = new HashSet<>();
        final Set<String> tokens = new HashSet<>();
        final Map<String, Integer> counts = new HashMap<>();
        final Map<String, String> cursors = new HashMap<>();
        final List<JsonObject> goldLog = new ArrayList<>(), moneyLog = new ArrayList<>(), feedback = new ArrayList<>(), msgs = new ArrayList<>();

        /** Today's count of a daily event; the counts start again each day. */
        int count(String event) {
            if (!countsDate.equals(today())) {
                counts.clear();
                countsDate = today();
            }
            Integer n = counts.get(event);
            return n == null ? 0 : n;
        }
    }

    Store(String base) {
        this.base = base;
        String text = new Scanner(new InputStreamReader(Store.class.getResourceAsStream("/server-data.json"),
                StandardCharsets.UTF_8)).useDelimiter("\\A").next();
        data = new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
        for (JsonElement e : arr("articles")) {
            JsonObject a = e.getAsJsonObject();
            (bool(a, "queued") ? queued : feed).add(a);
        }
        for (JsonElement e : arr("comments")) {
            JsonObject c = copy(e.getAsJsonObject());
            c.addProperty("id", nextId());
            c.addProperty("refercid", 0);
            comments.add(c);
        }
    }

    JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    JsonObject obj(String key) {
        return data.getAsJsonObject(key);
    }

    int nextId() {
        return ++seq;
    }

    // ---- small JSON helpers ----

    /** Builds a JSON object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray a(Iterable<? extends JsonElement> items) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : items) arr.add(e);
        return arr;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsInt() != 0);
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) c.remove(k);
        return c;
    }

    /** One page of a list by offset (the index of its first item): {list, offset, has_more}. */
    static JsonObject page(List<? extends JsonElement> all, String offset, int size) {
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(offset.trim()));
        } catch (NumberFormatException ignored) {
        }
        int to = Math.min(all.size(), from + size);
        List<JsonElement> list = new ArrayList<>(all.subList(Math.min(from, to), to));
        return o("list", a(list), "offset", String.valueOf(to), "has_more", to < all.size() ? "1" : "0");
    }

    /**
     * One page of a list from which the app deletes rows, by cursor: the offset answered is the id
     * of the page's last row and the next page starts after that row, so a delete moves no row past
     * it. Where the cursor's own row was deleted, the page starts at the first row with a lower id
     * number (these lists run newest first, and ids grow with nextId).
     */
    static JsonObject pageAfter(List<JsonObject> all, String cursor, int size) {
        int from = 0;
        if (!cursor.isEmpty() && !cursor.equals("0")) {
            while (from < all.size() && !s(all.get(from), "id").equals(cursor)) from++;
            if (from < all.size()) {
                from++;
            } else {
                from = 0;
                while (from < all.size() && number(s(all.get(from), "id")) > number(cursor)) from++;
            }
        }
        int to = Math.min(all.size(), from + size);
        String next = to > from ? s(all.get(to - 1), "id") : cursor;
        return o("list", a(new ArrayList<>(all.subList(from, to))), "offset", next, "has_more", to < all.size() ? "1" : "0");
    }

    private static int number(String id) {
        return Integer.parseInt(id.replaceAll("\\D", ""));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String yesterday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    // ---- users ----

    User byToken(String token) {
        for (User u : users) if (u.tokens.contains(token)) return u;
        return null;
    }

    User byId(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User byPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User newUser() {
        User u = new User();
        u.id = users.size() + 10001;
        u.name = "用户" + u.id;
        u.avatar = s(obj("newUser"), "avatar");
        u.promo = String.valueOf(100000 + random.nextInt(900000));
        users.add(u);
        JsonObject gift = obj("newUser");
        addGold(u, n(gift, "gold"), s(gift, "title"), null);
        addMoney(u, d(gift, "banlance"), s(gift, "title"), null);
        for (JsonElement m : arr("messages")) u.msgs.add(0, copy(m.getAsJsonObject()));
        return u;
    }

    /** A fresh token for a sign-in; the user's earlier ones stay valid. */
    void signIn(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.tokens.add(u.token);
    }

    void addGold(User u, int amount, String title, String from) {
        if (amount == 0) return;
        u.gold += amount;
        u.goldLog.add(0, o("amount", (amount > 0 ? "+" : "") + amount, "create_time", now(), "title", title,
                "description", null, "from", from, "isAdvance", 0, "value", amount));
    }

    void addMoney(User u, double amount, String title, String from) {
        if (amount == 0) return;
        u.balance += amount;
        u.moneyLog.add(0, o("amount", (amount > 0 ? "+" : "") + money(amount), "create_time", now(), "title", title,
                "description", null, "from", from, "isAdvance", 0, "value", amount));
    }

    /** Gold a user has earned in all (withdrawals not subtracted). */
    static int earned(User u) {
        int sum = 0;
        for (JsonObject g : u.goldLog) sum += Math.max(0, n(g, "value"));
        return sum;
    }

    /** Marks a new-user task done once and pays its points, or the gold of its task-centre row. */
    void newTaskDone(User u, int type) {
        if (!u.newDone.add(type)) return;
        for (JsonElement e : arr("newTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (n(t, "type") == type) {
                addGold(u, n(t, "point"), s(t, "title"), null);
                return;
            }
        }
        // a new-user task of the task centre alone (首次提现) pays the gold that its row offers
        for (JsonElement e : arr("taskCenter")) {
            JsonObject t = e.getAsJsonObject();
            if (n(t, "taskType") == 1 && n(t, "type") == type) addGold(u, n(t, "gold"), s(t, "title"), null);
        }
    }

    JsonObject article(int id) {
        for (List<JsonObject> l : java.util.Arrays.asList(feed, queued))
            for (JsonObject a : l) if (n(a, "id") == id) return a;
        throw new Refusal("文章不存在");
    }

    /** Keeps an uploaded picture and answers the URL that serves it back. */
    String keep(Req.Upload f) {
        uploads.add(f.bytes);
        uploadTypes.add(f.type);
        return base + "upload/" + (uploads.size() - 1);
    }

    void event(String what) {
        events.add(now() + " " + what);
        System.out.println("event: " + what);
    }

    /** The level entry (from the data file) that a user's hanshui reaches. */
    JsonObject level(int hanshui) {
        JsonObject lv = null;
        for (JsonElement e : arr("levels")) if (n(e.getAsJsonObject(), "need") <= hanshui) lv = e.getAsJsonObject();
        return lv;
    }

    /**
     * Pays a daily event of the task center (reading, a comment, a share ...) while today's count is
     * below its total: gold and hanshui, the apprentice's share for the masters, and in the answer the
     * reward popup (taskinfo) and, when the level rises, the level-up popup (levelinfo).
     */
    void reward(User u, String event, Req r) {
        JsonObject task = null;
        for (JsonElement e : arr("taskCenter")) if (task == null && event.equals(s(e.getAsJsonObject(), "event"))) task = e.getAsJsonObject();
        if (task == null) return;
        int done = u.count(event), total = n(task, "total"), gold = n(task, "gold"), exp = n(task, "hanshui");
        if (done >= total) {
            if (r != null) r.rm = "今日" + s(task, "title") + "奖励已领完";
            return;
        }
        u.counts.put(event, done + 1);
        if (gold == 0) return;
        JsonObject before = level(u.hanshui);
        addGold(u, gold, s(task, "title"), null);
        u.hanshui += exp;
        JsonObject conf = obj("devoteConf");
        if (gold >= Double.parseDouble(s(conf, "devoteAmountLimit")) && u.parent != null) {
            int share = (int) (gold * Double.parseDouble(s(conf, "tudiDevoteRate")));
            u.devoted += share;
            addGold(u.parent, share, "徒弟贡献", u.name);
            if (u.parent.parent != null) {
                share = (int) (gold * Double.parseDouble(s(conf, "tusunDevoteRate")));
                u.devotedGrand += share;
                addGold(u.parent.parent, share, "徒孙贡献", u.name);
            }
        }
        if (r == null) return;
        r.taskinfo = o("image", task.get("image"), "link", task.get("link"), "content", s(task, "title") + "奖励",
                "desc1", "+" + gold + "金币", "desc2", exp > 0 ? "+" + exp + "汗水" : "", "desc3", "今日" + (done + 1) + "/" + total);
        JsonObject after = level(u.hanshui);
        if (after != before)
            r.levelinfo = o("content", "恭喜升级", "desc1", "恭喜您升到" + s(after, "level"), "desc2", s(after, "title"), "desc3", s(after, "privilege"));
    }

    String smsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Checks and uses up the code sent to a phone. */
    void checkCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code.trim())) throw new Refusal("验证码错误");
        smsCodes.remove(phone);
    }
}
