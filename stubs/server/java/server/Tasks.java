/*
 * Answers the task endpoints from the Store's shared lists: task definitions read from the data
 * file, per-user rows in myTasks, applications in requests and promo codes in qrcodes, matched by
 * user id and string ids. An advanced task can be claimed only after approve marks its application
 * APPROVED, or through a promo code. Claiming replaces the unclaimed application row and
 * decrements the task's remain, and delete gives the place back unless the row was approved.
 * Check-in streaks wrap after seven days, and each day's gold is taken from the qiandao array.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static server.Store.*;

/** The task center and check-in, new-user tasks, paid tasks with their proofs, applications and promo codes. */
class Tasks {
    private static final String[][] STATUS = {{"NEW", "待上传"}, {"SUBMITED", "待审核"}, {"APPROVED", "已核销"},
            {"REJECTED", "未通过"}, {"DRAFT", "待申请"}, {"REQUESTED", "申请审核中"},
            {"ACCEPTED", "申请已通过"}};
    private final Store st;

    Tasks(Store st) {
        this.st = st;
    }

    // ---- task center ----

    /** Check-in days of the week so far: 1 done, 2 today's (open), 3 to come. */
    Object center(Req r) {
        User u = r.user();
        boolean canQd = !u.qdDate.equals(today());
        int done = u.qdDate.equals(today()) || u.qdDate.equals(yesterday()) ? u.qdDays : 0;
        if (canQd && done == 7) done = 0;
        JsonArray gold = st.arr("qiandao"), days = new JsonArray();
        for (int i = 0; i < gold.size(); i++)
            days.add(o("status", i < done ? 1 : canQd && i == done ? 2 : 3, "numDesc", "+" + gold.get(i).getAsInt(), "day", "第" + (i + 1) + "天"));
        JsonArray list = new JsonArray();
        for (JsonElement e : st.arr("taskCenter")) {
            JsonObject t = e.getAsJsonObject(), b = copy(t, "event", "gold", "hanshui", "image");
            if (n(t, "taskType") == 1) b.addProperty("finish", u.newDone.contains(n(t, "type")) ? 1 : 0);
            if (t.has("event")) {
                b.addProperty("today", u.count(s(t, "event")));
                b.addProperty("finish", u.count(s(t, "event")) >= n(t, "total") ? 1 : 0);
            } else {
                // a new-user task or the game wall: one step, done or not, for the centres that count
                b.addProperty("total", 1);
                b.addProperty("today", n(b, "finish"));
                b.addProperty("finish", n(b, "finish"));
            }
            list.add(b);
        }
        return o("canQd", canQd ? 1 : 0, "qdlist", days, "tasklist", list);
    }

    /** Once a day; the days in a row (of seven) pick the gold. */
    Object qiandao(Req r) {
        User u = r.user();
        if (u.qdDate.equals(today())) throw new Refusal("您今天已经签过到了");
        u.qdDays = u.qdDate.equals(yesterday()) ? u.qdDays % 7 + 1 : 1;
        u.qdDate = today();
        int gold = st.arr("qiandao").get(u.qdDays - 1).getAsInt();
        st.addGold(u, gold, "签到奖励", null);
        r.rm = "签到成功，获得" + gold + "金币";
        return null;
    }

    Object newTaskInfo(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : st.arr("newTasks")) {
            JsonObject b = copy(e.getAsJsonObject());
            b.addProperty("finish", u.newDone.contains(n(b, "type")) ? 1 : 0);
            list.add(b);
        }
        return o("list", list, "offset", "", "has_more", "0");
    }

    /** A permission task (103 location, 104 contacts, 105 storage, 107 camera) done in the app. */
    Object newTaskEvent(Req r) {
        User u = r.user();
        int type = r.i("type");
        if (type != 103 && type != 104 && type != 105 && type != 107) throw new Refusal("任务不存在");
        st.newTaskDone(u, type);
        return null;
    }

    // ---- agency ----

    Object checkAgency(Req r) {
        User u = r.user();
        return o("is_agency", u.agency != null && s(u.agency, "status").equals("APPROVED") ? 1 : 0, "inAgencyreqeust", u.agency == null ? 0 : 1);
    }

    Object agencyInfo(Req r) {
        User u = r.user();
        if (u.agency == null) throw new Refusal("暂无申请记录");
        return u.agency;
    }

    Object requestAgency(Req r) {
        User u = r.user();
        JsonObject a = new JsonObject();
        for (String k : new String[]{"companyName", "businessDesc", "coverCities", "dailyTasksAbility", "mobileNumber", "proposerName"})
            a.addProperty(k, r.p(k));
        a.addProperty("status", "NEW");
        a.addProperty("statusDesc", "审核中");
        u.agency = a;
        r.rm = "申请已提交，请等待审核";
        return null;
    }

    // ---- paid tasks ----

    private JsonObject task(String id) {
        for (JsonElement e : st.arr("tasks")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new Refusal("任务不存在");
    }

    private JsonObject mine(User u, String id) {
        for (JsonObject m : st.myTasks) if (s(m, "id").equals(id) && n(m, "uid") == u.id) return m;
        throw new Refusal("任务不存在");
    }

    /** A task id, or the id of one of my tasks standing for its task. */
    private JsonObject resolve(User u, String id) {
        for (JsonObject m : st.myTasks) if (s(m, "id").equals(id) && n(m, "uid") == u.id) return task(s(m, "taskId"));
        return task(id);
    }

    private JsonObject request(User u, String taskId) {
        for (JsonObject q : st.requests) if (n(q, "uid") == u.id && s(q, "taskId").equals(taskId)) return q;
        return null;
    }

    /** u's unclaimed row in my tasks for an application to this task (requestTask keeps at most one), or null. */
    private JsonObject applied(User u, String taskId) {
        for (JsonObject m : st.myTasks) if (n(m, "uid") == u.id && s(m, "taskId").equals(taskId) && !bool(m, "confirmed")) return m;
        return null;
    }

    /** Whether the operator approved this application (StubServer.approve); q may be null. */
    private static boolean approved(JsonObject q) {
        return q != null && s(q, "status").equals("APPROVED");
    }

    /** The operator's approval of u's pending application: the agency one for a null taskId, else that task's. */
    void approve(User u, String taskId) {
        JsonObject a = taskId == null ? u.agency : request(u, s(task(taskId), "id"));
        if (a == null || !s(a, "status").equals("NEW")) throw new Refusal("没有待审核的申请");
        a.addProperty("status", "APPROVED");
        a.addProperty("statusDesc", "已通过");
        // the application's row in my tasks says so until the claim takes its place
        JsonObject row = applied(u, s(a, "taskId"));
        if (row != null) row.addProperty("status", "ACCEPTED");
    }

    private JsonObject taskBean(JsonObject t, User u) {
        JsonObject b = copy(t, "tier", "fields", "requireAttachment");
        JsonObject q = u == null ? null : request(u, s(t, "id"));
        b.addProperty("isConfirmed", s(t, "level").equals("ADVANCED") && !approved(q) ? 0 : 1);
        if (q != null && !s(q, "status").equals("DRAFT")) b.addProperty("reqeustStatus", s(q, "status"));
        return b;
    }

    private JsonObject myBean(JsonObject m) {
        JsonObject t = task(s(m, "taskId")), b = copy(t, "tier", "fields", "requireAttachment");
        String status = s(m, "status");
        for (String[] x : STATUS) if (x[0].equals(status)) status = x[1];
        b.addProperty("id", s(m, "id"));
        b.addProperty("createdOn", s(m, "createdOn"));
        b.addProperty("status", status);
        b.addProperty("isConfirmed", n(m, "confirmed"));
        b.addProperty("priceDecided", n(m, "confirmed"));
        b.addProperty("isHighLevel", s(t, "level").equals("ADVANCED") ? 1 : 0);
        if (m.has("price")) {
            b.addProperty("price", "¥" + s(m, "price"));
            b.addProperty("taskPrice", d(m, "price"));
        }
        return b;
    }

    private int count(List<JsonObject> list, User u, String key) {
        int c = 0;
        for (JsonObject x : list) if (u != null && n(x, key) == u.id) c++;
        return c;
    }

    /** type 0, 1, 2 = the three tiers. */
    Object list(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.arr("tasks"))
            if (n(e.getAsJsonObject(), "tier") == r.i("type")) list.add(taskBean(e.getAsJsonObject(), r.user));
        JsonObject p = page(list, r.p("offset"), 10);
        p.addProperty("myTaskCount", count(st.myTasks, r.user, "uid"));
        p.addProperty("myTaskExtendCount", count(st.qrcodes, r.user, "owner"));
        return p;
    }

    /** ismine 0: a task by its id; 1: one of my tasks by its id. */
    Object detail(Req r) {
        if (r.i("ismine") == 1) return myBean(mine(r.user(), r.p("id")));
        return taskBean(task(r.p("id")), r.user);
    }

    private JsonObject claim(User u, JsonObject t, JsonObject qr, Req r) {
        if (n(t, "remain") <= 0) throw new Refusal("任务已被领完");
        for (JsonObject m : st.myTasks)
            if (n(m, "uid") == u.id && s(m, "taskId").equals(s(t, "id")) && bool(m, "confirmed")) throw new Refusal("您已经认领过该任务");
        // an advanced task is claimed once its application is approved, or through a promo code
        if (s(t, "level").equals("ADVANCED") && qr == null && !approved(request(u, s(t, "id")))) throw new Refusal("请先申请认领该任务");
        // the claim takes the place of the application's row in my tasks
        st.myTasks.remove(applied(u, s(t, "id")));
        t.addProperty("remain", n(t, "remain") - 1);
        JsonObject m = o("id", "m" + st.nextId(), "uid", u.id, "taskId", s(t, "id"), "status", "NEW", "confirmed", 1,
                "createdOn", now(), "values", new JsonObject(), "attachments", new JsonArray());
        if (qr != null) {
            m.addProperty("qrcodeId", s(qr, "id"));
            m.addProperty("price", s(qr, "qrcodePrice"));
        }
        st.myTasks.add(m);
        st.reward(u, "take", r);
        r.rm = "认领成功";
        return myBean(m);
    }

    Object take(Req r) {
        return claim(r.user(), task(r.p("id")), null, r);
    }

    /** Claims the task of a promo code (task_id is the code's id) at the code's price. */
    Object takePromo(Req r) {
        User u = r.user();
        JsonObject qr = qrcode(r.p("task_id"));
        return claim(u, task(s(qr, "taskId")), qr, r);
    }

    /** type 0 all, 1 to upload, 2 in review, 3 ended; sortType 0 newest, 1 oldest, 2 price, 3 end date. */
    Object myList(Req r) {
        User u = r.user();
        int type = r.i("type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : st.myTasks) {
            String status = s(m, "status");
            if (n(m, "uid") == u.id && (type == 0 || type == 1 && (status.equals("NEW") || status.equals("REJECTED"))
                    || type == 2 && status.equals("SUBMITED") || type == 3 && status.equals("APPROVED"))) list.add(myBean(m));
        }
        String sort = r.p("sortType");
        if (sort.equals("2")) list.sort((x, y) -> Double.compare(d(y, "taskPrice"), d(x, "taskPrice")));
        else if (sort.equals("3")) list.sort((x, y) -> s(x, "enddate").compareTo(s(y, "enddate")));
        else if (!sort.equals("1")) Collections.reverse(list);
        return pageAfter(list, r.p("offset"), 10);
    }

    private JsonObject fields(JsonObject m) {
        JsonObject t = task(s(m, "taskId"));
        JsonArray fields = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("fields")) {
            JsonObject f = copy(e.getAsJsonObject());
            f.addProperty("value", s(m.getAsJsonObject("values"), s(f, "id")));
            fields.add(f);
        }
        return o("title", s(t, "title"), "price", m.has("price") ? "¥" + s(m, "price") : s(t, "price"), "status", s(m, "status"),
                "requireAttachment", n(t, "requireAttachment"), "fields", fields, "attachments", m.get("attachments"));
    }

    Object needFields(Req r) {
        return fields(mine(r.user(), r.p("id")));
    }

    /** fields: JSON {fieldId: value, ..., "removedAttachmentIds": "a,b"}; the proof goes to review. */
    Object submit(Req r) {
        JsonObject m = mine(r.user(), r.p("id"));
        if (!bool(m, "confirmed")) throw new Refusal("请先申请认领该任务");
        if (s(m, "status").equals("APPROVED")) throw new Refusal("该任务已核销");
        JsonObject values = r.p("fields").isEmpty() ? new JsonObject() : new JsonParser().parse(r.p("fields")).getAsJsonObject();
        String removed = "," + r.p("removedAttachmentIds") + "," + s(values, "removedAttachmentIds") + ",";
        values.remove("removedAttachmentIds");
        for (Map.Entry<String, JsonElement> e : values.entrySet()) m.getAsJsonObject("values").add(e.getKey(), e.getValue());
        JsonArray kept = new JsonArray();
        for (JsonElement a : m.getAsJsonArray("attachments"))
            if (!removed.contains("," + s(a.getAsJsonObject(), "_id") + ",")) kept.add(a);
        m.add("attachments", kept);
        m.addProperty("status", "SUBMITED");
        r.rm = "提交成功，请等待审核";
        return fields(m);
    }

    /** A proof picture for one of my tasks (attachOwnerId), kept and served back by URL. */
    Object upload(Req r) {
        JsonObject m = null;
        for (JsonObject x : st.myTasks) if (s(x, "id").equals(r.p("attachOwnerId"))) m = x;
        if (m == null || r.user != null && n(m, "uid") != r.user.id) throw new Refusal("任务不存在");
        Req.Upload f = r.files.get("file");
        if (f == null) throw new Refusal("请选择图片");
        JsonObject a = o("_id", "a" + st.nextId(), "path", st.keep(f));
        JsonArray list = new JsonArray();
        list.add(a);
        list.addAll(m.getAsJsonArray("attachments"));
        m.add("attachments", list);
        return a;
    }

    /** Drops one of my tasks; a claimed place goes back to the task. */
    Object delete(Req r) {
        JsonObject m = mine(r.user(), r.p("id"));
        st.myTasks.remove(m);
        if (bool(m, "confirmed") && !s(m, "status").equals("APPROVED")) {
            JsonObject t = task(s(m, "taskId"));
            t.addProperty("remain", n(t, "remain") + 1);
        }
        return null;
    }

    /** requests: JSON of the application; saveToMyTask "true" keeps it as a draft in my tasks. */
    Object requestTask(Req r) {
        User u = r.user();
        JsonObject q = new JsonParser().parse(r.p("requests")).getAsJsonObject();
        JsonObject t = resolve(u, s(q, "taskId"));
        boolean save = s(q, "saveToMyTask").equals("true");
        JsonObject old = request(u, s(t, "id"));
        if (old != null) st.requests.remove(old);
        q.remove("saveToMyTask");
        q.addProperty("uid", u.id);
        q.addProperty("taskId", s(t, "id"));
        q.addProperty("status", save ? "DRAFT" : "NEW");
        q.addProperty("statusDesc", save ? "草稿" : "审核中");
        st.requests.add(q);
        JsonObject item = applied(u, s(t, "id"));
        if (item == null && save) {
            item = o("id", "m" + st.nextId(), "uid", u.id, "taskId", s(t, "id"), "confirmed", 0, "createdOn", now(),
                    "values", new JsonObject(), "attachments", new JsonArray());
            st.myTasks.add(item);
        }
        if (item != null) item.addProperty("status", save ? "DRAFT" : "REQUESTED");
        r.rm = save ? "已保存到我的任务" : "申请已提交，请等待审核";
        return null;
    }

    Object requestInfo(Req r) {
        User u = r.user();
        JsonObject q = request(u, s(resolve(u, r.p("id")), "id"));
        if (q == null) throw new Refusal("暂无申请记录");
        return copy(q, "uid", "taskId");
    }

    // ---- promo codes ----

    private JsonObject qrcode(String id) {
        for (JsonObject q : st.qrcodes) if (s(q, "id").equals(id)) return q;
        throw new Refusal("推广任务不存在");
    }

    private List<JsonObject> takenVia(JsonObject qr) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : st.myTasks) if (s(m, "qrcodeId").equals(s(qr, "id"))) l.add(m);
        return l;
    }

    private int approved(List<JsonObject> list) {
        int c = 0;
        for (JsonObject m : list) if (s(m, "status").equals("APPROVED")) c++;
        return c;
    }

    private JsonObject itemBean(JsonObject qr) {
        JsonObject t = task(s(qr, "taskId"));
        List<JsonObject> taken = takenVia(qr);
        return o("id", s(qr, "id"), "qrcodeName", s(qr, "qrcodeName"), "qrcodePrice", s(qr, "qrcodePrice"), "taskEndDate", s(t, "enddate"),
                "takenCount", taken.size(), "completedCount", approved(taken), "remainingTasks", n(t, "remain"),
                "createdOn", s(qr, "createdOn"), "taskType", s(t, "taskType"), "shareLink", st.base + "h5/promo/" + s(qr, "id"),
                "shareDesc", "认领「" + s(t, "title") + "」，完成即得¥" + s(qr, "qrcodePrice"));
    }

    Object qrcodeList(Req r) {
        User u = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : st.qrcodes)
            if (n(q, "owner") == u.id && (r.p("taskId").isEmpty() || s(q, "taskId").equals(s(resolve(u, r.p("taskId")), "id"))))
                list.add(0, itemBean(q));
        return page(list, r.p("offset"), 10);
    }

    Object qrcodeSeq(Req r) {
        JsonObject t = r.user == null ? task(r.p("taskId")) : resolve(r.user, r.p("taskId"));
        return o("qrcodeSeq", String.format("%04d", count(st.qrcodes, r.user, "owner") + 1), "task", taskBean(t, r.user));
    }

    Object qrcodeDetail(Req r) {
        JsonObject qr = qrcode(r.p("id")), b = itemBean(qr), t = task(s(qr, "taskId"));
        JsonArray users = new JsonArray();
        for (JsonObject m : takenVia(qr)) {
            User w = st.byId(n(m, "uid"));
            users.add(o("nickName", w.name, "avatarUrl", w.avatar, "completeCount", s(m, "status").equals("APPROVED") ? 1 : 0));
        }
        b.remove("id");
        b.addProperty("_id", s(qr, "id"));
        b.addProperty("qrcodePrice", d(qr, "qrcodePrice"));
        b.addProperty("qrcodePriceDesc", "¥" + s(qr, "qrcodePrice"));
        b.addProperty("qrcodeSeq", s(qr, "seq"));
        b.addProperty("qrcodeStatus", n(t, "remain") > 0 ? "ACTIVE" : "FINISHED");
        b.addProperty("qrcodeStatusDesc", n(t, "remain") > 0 ? "推广中" : "已领完");
        b.addProperty("taskUrl", s(t, "url"));
        b.addProperty("qrcodeImgUrl", st.base + "h5/promo/" + s(qr, "id") + "/qrcode.png");
        b.addProperty("taskDescription", s(t, "desc"));
        b.addProperty("shareTitle", s(qr, "qrcodeName"));
        b.addProperty("isMyTask", r.user != null && n(qr, "owner") == r.user.id ? 1 : 0);
        b.add("completUsers", users);
        return b;
    }

    /** A promo code for one of my tasks (or a task) at a price not above the task's. */
    Object createQrcode(Req r) {
        User u = r.user();
        String id = r.p("taskid");
        JsonObject t = resolve(u, id);
        double ceiling = d(t, "taskPrice");
        for (JsonObject m : st.myTasks) if (s(m, "id").equals(id) && m.has("price")) ceiling = d(m, "price");
        if (r.p("taskName").trim().isEmpty()) throw new Refusal("请输入推广名称");
        double price;
        try {
            price = Double.parseDouble(r.p("taskPrice"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) throw new Refusal("您输入的价格不正确");
        if (price > ceiling) throw new Refusal("您输入的价格不能高于任务价格");
        JsonObject qr = o("id", "q" + st.nextId(), "owner", u.id, "taskId", s(t, "id"), "qrcodeName", r.p("taskName").trim(),
                "qrcodePrice", r.p("taskPrice"), "createdOn", now(), "seq", String.format("%04d", count(st.qrcodes, u, "owner") + 1));
        st.qrcodes.add(qr);
        return itemBean(qr);
    }

    /** The code's QR picture (PNG), holding the link that opens the code in the app. */
    byte[] qrPng(String id) throws Exception {
        qrcode(id);
        int size = 240;
        BitMatrix m = new QRCodeWriter().encode("zujitoutiao://taskpromo/" + id, BarcodeFormat.QR_CODE, size, size);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The page behind a promo code's share link: it opens the code in the app. */
    String html(String id) {
        JsonObject qr = qrcode(id);
        return "<html><head><meta charset=\"utf-8\"><title>" + s(qr, "qrcodeName") + "</title></head><body><h1>" + s(qr, "qrcodeName")
                + "</h1><p>¥" + s(qr, "qrcodePrice") + "</p><a href=\"zujitoutiao://taskpromo/" + id + "\">打开应用认领任务</a></body></html>";
    }
}
