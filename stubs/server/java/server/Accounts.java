package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Store.*;

/** Sign-in, profile, payout account, levels, events, earnings, withdrawal, apprentices, messages, feedback. */
class Accounts {
    private final Store st;

    Accounts(Store st) {
        this.st = st;
    }

    JsonObject userBean(User u) {
        JsonObject lv = st.level(u.hanshui);
        int tasks = 0;
        for (JsonObject m : st.myTasks) if (n(m, "uid") == u.id) tasks++;
        return o("id", u.id, "token", u.token, "name", u.name, "avatar", u.avatar, "phone", u.phone, "promo_code", u.promo,
                "wx_unionid", u.wx, "hanshui", String.valueOf(u.hanshui), "level", s(lv, "level"), "level_title", s(lv, "title"),
                "task_count", tasks, "isNewRegUser", u.newReg ? 1 : 0, "profile", o("gold", String.valueOf(u.gold)));
    }

    Object login(Req r) {
        throw new Refusal("请使用手机验证码登录");
    }

    /** Makes a 4 to 6 digit code for the phone; there is no SMS here, so it goes to the log. */
    Object sendCode(Req r) {
        String phone = r.p("phone");
        if (!phone.matches("\\d{11}")) throw new Refusal("请输入正确手机号");
        int digits = 4 + st.random.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(st.random.nextInt(10));
        st.smsCodes.put(phone, code.toString());
        st.lastSms.put(phone, code.toString());
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    Object loginByCode(Req r) {
        String phone = r.p("phone");
        st.checkCode(phone, r.p("code"));
        User u = st.byPhone(phone);
        if (u == null) {
            u = st.newUser();
            u.phone = phone;
            st.newTaskDone(u, 102);
        } else {
            u.newReg = false;
        }
        st.signIn(u);
        return userBean(u);
    }

    private void wxInfo(User u, Req r) {
        u.wx = r.p("unionid");
        if (!r.p("name").isEmpty()) u.name = r.p("name");
        if (!r.p("avatar").isEmpty()) u.avatar = r.p("avatar");
        if (r.i("gender") > 0) u.gender = r.i("gender");
    }

    Object wxLogin(Req r) {
        if (r.p("unionid").isEmpty()) throw new Refusal("微信授权失败");
        User u = null;
        for (User x : st.users) if (x.wx.equals(r.p("unionid"))) u = x;
        if (u == null) {
            u = st.newUser();
            wxInfo(u, r);
        } else {
            u.newReg = false;
        }
        st.signIn(u);
        return userBean(u);
    }

    Object wxBind(Req r) {
        User u = r.user();
        for (User x : st.users) if (x != u && x.wx.equals(r.p("unionid"))) throw new Refusal("该微信已绑定其他账号");
        wxInfo(u, r);
        r.rm = "绑定成功";
        return userBean(u);
    }

    /** Binds a phone (checked by its code) and an optional referrer's code to the WeChat user. */
    Object wxReg(Req r) {
        User u = r.user();
        String phone = r.p("phone");
        User other = st.byPhone(phone);
        if (other != null && other != u) throw new Refusal("该手机号已绑定其他账号");
        // every check before any change: a refused bind changes nothing
        User parent = r.p("promo_code").isEmpty() || u.parent != null ? null : referrer(u, r.p("promo_code"));
        st.checkCode(phone, r.p("code"));
        u.phone = phone;
        st.newTaskDone(u, 102);
        if (parent != null) setParent(u, parent);
        return userBean(u);
    }

    Object auth(Req r) {
        return userBean(r.user());
    }

    Object info(Req r) {
        User u = r.user();
        return o("avatar", u.avatar, "name", u.name, "alipay", u.bank != null && s(u.bank, "type").equals("alipay") ? s(u.bank, "account") : "",
                "phone", u.phone, "gender", u.gender, "birth", u.birth);
    }

    /** The owner of the promo code, who may become u's master. */
    private User referrer(User u, String code) {
        User p = null;
        for (User x : st.users) if (x.promo.equals(code.trim())) p = x;
        if (p == null) throw new Refusal("邀请码不存在");
        for (User x = p; x != null; x = x.parent) if (x == u) throw new Refusal("不能填写自己或徒弟的邀请码");
        return p;
    }

    private void setParent(User u, User p) {
        u.parent = p;
        st.reward(p, "invite", null);
    }

    Object parentCode(Req r) {
        User u = r.user();
        if (u.parent != null) throw new Refusal("您已经有师父了");
        setParent(u, referrer(u, r.p("promo_code")));
        return null;
    }

    /** birth, name, gender and the avatar picture (kept and served back by URL), each when sent. */
    Object setInfo(Req r) {
        User u = r.user();
        if (!r.p("birth").isEmpty()) u.birth = r.p("birth");
        if (!r.p("name").trim().isEmpty()) u.name = r.p("name").trim();
        if (r.i("gender") > 0) u.gender = r.i("gender");
        Req.Upload avatar = r.files.get("avatar");
        if (avatar != null) u.avatar = st.keep(avatar);
        if (!u.birth.isEmpty() && u.gender > 0 && u.avatar.contains("/upload/")) st.newTaskDone(u, 106);
        return null;
    }

    Object bankInfo(Req r) {
        User u = r.user();
        JsonObject b = u.bank == null ? o("account", "", "name", "", "type", "alipay") : copy(u.bank);
        b.addProperty("phone", u.phone);
        b.addProperty("display_phone", u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone);
        return b;
    }

    /** Saves the payout account; the code sent to the user's phone must come with it, and a sent access_token must be the user's. */
    Object setBankInfo(Req r) {
        User u = r.user();
        if (!r.p("access_token").isEmpty() && !u.tokens.contains(r.p("access_token"))) throw new Refusal("请先登录");
        if (u.phone.isEmpty()) throw new Refusal("您需要先绑定手机号，才能提现");
        if (r.p("account").trim().isEmpty() || r.p("name").trim().isEmpty()) throw new Refusal("请输入完整账号信息");
        st.checkCode(u.phone, r.p("code"));
        // a withdrawal still under review to the old account is turned down and paid back
        for (JsonObject w : st.withdraws)
            if (n(w, "uid") == u.id && s(w, "status").equals("NEW") && !s(u.bank, "account").equals(r.p("account").trim())) {
                w.addProperty("status", "REJECTED");
                w.addProperty("statusDesc", "未通过");
                w.addProperty("msg", "提现账号已变更，请用新账号重新申请");
                if (n(w, "gold") > 0) st.addGold(u, n(w, "gold"), "提现退回", null);
                else st.addMoney(u, d(w, "amount"), "提现退回", null);
            }
        u.bank = o("type", r.p("type").isEmpty() ? "alipay" : r.p("type"), "account", r.p("account").trim(), "name", r.p("name").trim());
        st.newTaskDone(u, 101);
        return null;
    }

    Object levelInfo(Req r) {
        User u = r.user();
        JsonObject lv = st.level(u.hanshui), next = null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.arr("levels")) {
            JsonObject l = e.getAsJsonObject();
            if (next == null && n(l, "need") > u.hanshui) next = l;
            rows.add(o("c1", s(l, "level"), "c2", s(l, "title"), "c3", s(l, "need"), "c4", s(l, "privilege")));
        }
        double percent = next == null ? 1 : (double) (u.hanshui - n(lv, "need")) / (n(next, "need") - n(lv, "need"));
        return o("level", s(lv, "level"), "title", s(lv, "title"), "title1", "当前汗水：" + u.hanshui, "percent", percent,
                "levelInfoTile", "等级特权", "curlevelInfo", s(lv, "level"),
                "nextlevelInfo", next == null ? "已是最高等级" : s(next, "level") + "（还需" + (n(next, "need") - u.hanshui) + "汗水）",
                "levelList", a(rows));
    }

    /** A reading (type 6), video (12), share (120) or task-link (121) event: recorded, and paid once per count. */
    Object hanshuiEvent(Req r) {
        User u = r.user();
        st.event("hanshui " + u.id + " type=" + r.p("type") + " read_time=" + r.p("read_time"));
        st.reward(u, r.p("type"), r);
        return null;
    }

    Object userEvent(Req r) {
        st.event("user " + (r.user == null ? "-" : String.valueOf(r.user.id)) + " " + r.p("eventType"));
        return null;
    }

    // ---- earnings and withdrawal ----

    private int exchange() {
        return st.data.get("exchange").getAsInt();
    }

    /** Everyone's earned gold, most first: the seeded names and this server's users. */
    private List<JsonObject> ranking() {
        List<JsonObject> list = new ArrayList<>(Articles.toList(st.arr("incomeRank")));
        for (User u : st.users) if (earned(u) > 0) list.add(o("name", u.name, "avatar", u.avatar, "amount", earned(u), "uid", u.id));
        list.sort((x, y) -> n(y, "amount") - n(x, "amount"));
        return list;
    }

    private int goldOn(User u, String day) {
        int sum = 0;
        for (JsonObject g : u.goldLog) if (s(g, "create_time").startsWith(day)) sum += Math.max(0, n(g, "value"));
        return sum;
    }

    Object profitInfo(Req r) {
        User u = r.user();
        List<JsonObject> rank = ranking();
        int position = 0;
        for (int i = 0; i < rank.size(); i++) if (n(rank.get(i), "uid") == u.id) position = i + 1;
        double income = 0;
        for (JsonObject m : u.moneyLog) income += Math.max(0, d(m, "value"));
        return o("position", position, "hasAccount", u.bank == null ? 0 : 1, "banlance", u.balance, "income", income,
                "gold", u.gold, "today", goldOn(u, today()), "yesterday", goldOn(u, yesterday()),
                "exchange", exchange(), "withdraw_min", st.data.get("withdrawMin").getAsInt());
    }

    /** A page of gold or money records, all or of the month of year/month when year is given. */
    private Object records(Req r, List<JsonObject> log, String unit) {
        String month = r.i("year") > 0 ? String.format("%04d-%02d", r.i("year"), r.i("month")) : "";
        List<JsonObject> list = new ArrayList<>();
        double total = 0;
        for (JsonObject g : log)
            if (s(g, "create_time").startsWith(month)) {
                list.add(copy(g, "value"));
                total += Math.max(0, d(g, "value"));
            }
        JsonObject p = page(list, r.p("offset"), 10);
        p.addProperty("date", month.isEmpty() ? "全部" : r.i("year") + "年" + r.i("month") + "月");
        p.addProperty("total_income", unit.isEmpty() ? String.valueOf((int) total) : money(total) + unit);
        return p;
    }

    Object goldList(Req r) {
        return records(r, r.user().goldLog, "");
    }

    Object moneyList(Req r) {
        return records(r, r.user().moneyLog, "元");
    }

    Object incomeRank(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : ranking()) list.add(copy(x, "uid"));
        return page(list, r.p("offset"), 10);
    }

    /** amount yuan of gold at the exchange rate; amount 0 withdraws the whole cash balance. */
    Object withdraw(Req r) {
        User u = r.user();
        int amount = r.i("amount");
        double yuan;
        if (u.bank == null) throw new Refusal("请先设置提现账号");
        if (amount > 0) {
            if (u.gold < amount * exchange()) throw new Refusal("抱歉，您的金币不足");
            st.addGold(u, -amount * exchange(), "兑换提现", null);
            yuan = amount;
        } else {
            int min = st.data.get("withdrawMin").getAsInt();
            if (u.balance < min) throw new Refusal("余额不足" + min + "元，暂时不能提现");
            yuan = u.balance;
            u.balance = 0;
        }
        JsonObject w = o("uid", u.id, "name", u.name, "avatar", u.avatar, "amount", yuan, "gold", amount > 0 ? amount * exchange() : 0, "created_at", now(),
                "msg", "提现到" + (s(u.bank, "type").equals("weixin") ? "微信" : "支付宝") + " " + s(u.bank, "account"),
                "status", "NEW", "statusDesc", "审核中");
        st.withdraws.add(0, w);
        u.msgs.add(0, o("type", "noti", "content", "您的" + money(yuan) + "元提现申请已提交，请等待审核。", "link", "", "isread", "0"));
        st.newTaskDone(u, 111);
        JsonObject sum = sums();
        sum.addProperty("position", n(sum, "exchangeCount"));
        return sum;
    }

    private JsonObject sums() {
        JsonObject base = st.obj("withdrawStats");
        double money = 0;
        List<Integer> who = new ArrayList<>();
        for (JsonObject w : st.withdraws) {
            money += d(w, "amount");
            if (!who.contains(n(w, "uid"))) who.add(n(w, "uid"));
        }
        return o("exchangeCount", n(base, "exchangeCount") + st.withdraws.size(),
                "exchangeTotalMoney", n(base, "exchangeTotalMoney") + (int) money, "profitUserCount", n(base, "profitUserCount") + who.size());
    }

    Object withdrawList(Req r) {
        User u = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : st.withdraws) if (n(w, "uid") == u.id) list.add(copy(w, "uid", "name", "avatar", "gold"));
        return o("list", a(list), "offset", "", "has_more", "0");
    }

    Object withdrawUsers(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : st.withdraws) list.add(o("name", s(w, "name"), "amount", d(w, "amount")));
        list.addAll(Articles.toList(st.arr("withdrawTicker")));
        return o("data", sums(), "list", a(list));
    }

    /** type 1: my apprentices, 2: theirs; each with the gold they brought me. */
    Object devoteList(Req r) {
        User u = r.user();
        List<JsonObject> list = new ArrayList<>();
        int sum = 0;
        for (User x : st.users) {
            int amount = r.i("type") == 2 ? x.devotedGrand : x.devoted;
            if (r.i("type") == 2 ? x.parent != null && x.parent.parent == u : x.parent == u) {
                list.add(o("devote_amount", String.valueOf(amount), "uinfo", o("id", x.id, "name", x.name, "avatar", x.avatar), "v", amount));
                sum += amount;
            }
        }
        list.sort((x, y) -> n(y, "v") - n(x, "v"));
        for (JsonObject x : list) x.remove("v");
        return o("man_count", list.size(), "jiucai_count", sum, "money_count", money((double) sum / exchange()), "list", a(list));
    }

    Object devoteConf(Req r) {
        return st.obj("devoteConf");
    }

    Object checkUpdate(Req r) {
        return st.obj("update");
    }

    // ---- messages and feedback ----

    Object unreadCount(Req r) {
        int count = 0;
        for (JsonObject m : r.user().msgs) if (s(m, "isread").equals("0")) count++;
        return o("count", count);
    }

    /** A page of messages; the ones shown are read from then on. */
    Object msgList(Req r) {
        User u = r.user();
        JsonObject p = page(u.msgs, r.p("offset"), 10).deepCopy();
        for (JsonObject m : u.msgs.subList(0, Integer.parseInt(s(p, "offset")))) m.addProperty("isread", "1");
        return p;
    }

    Object feedback(Req r) {
        User u = r.user();
        Req.Upload pic = r.files.get("file");
        if (pic == null && r.p("f_content").trim().isEmpty()) throw new Refusal("请输入反馈内容");
        JsonObject f = o("content", r.p("f_content"), "date", now(), "from_user", 1, "picMsgUrl", pic == null ? null : st.keep(pic));
        u.feedback.add(f);
        return f;
    }

    Object feedbackList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        list.add(st.obj("feedbackGreeting"));
        list.addAll(r.user().feedback);
        return o("list", a(list), "offset", "", "has_more", "0");
    }
}
