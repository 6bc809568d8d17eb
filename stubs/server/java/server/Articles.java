package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static server.Store.*;

/** The feed, article details, comments, favourites, search, sliders, ads and campaigns. */
class Articles {
    static final int PAGE = 10;
    private final Store st;

    Articles(Store st) {
        this.st = st;
    }

    JsonObject bean(JsonObject a) {
        JsonObject b = copy(a, "detail", "queued", "web");
        int id = n(a, "id");
        b.addProperty("link", (bool(a, "web") ? "zujitoutiao://articleweb/" : "zujitoutiao://article/") + id);
        b.addProperty("isAd", 0);
        b.addProperty("commentCount", commentsOf(id, -1).size());
        return b;
    }

    private List<JsonObject> channel(String ch) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : st.feed) if (ch.equals("-1") || s(a, "channel_id").equals(ch)) l.add(a);
        return l;
    }

    Object channels(Req r) {
        return o("list", st.arr("channels"));
    }

    /** A page of a channel after the article id in offset; a refresh publishes queued articles on top. */
    Object list(Req r) {
        String ch = r.p("channelId");
        Map<String, String> cursors = r.user == null ? st.anonCursors : r.user.cursors;
        if (r.i("refresh") == 1) {
            List<JsonObject> fresh = new ArrayList<>();
            for (Iterator<JsonObject> it = st.queued.iterator(); it.hasNext() && fresh.size() < 2; ) {
                JsonObject a = it.next();
                if (ch.equals("-1") || s(a, "channel_id").equals(ch)) {
                    it.remove();
                    fresh.add(a);
                }
            }
            st.feed.addAll(0, fresh);
            r.rm = fresh.isEmpty() ? "暂无更新，休息一会儿再来吧" : "为您推荐了" + fresh.size() + "条新内容";
            // load-more goes on after what this reader already has
            String off = cursors.containsKey(ch) ? cursors.get(ch) : fresh.isEmpty() ? "0" : s(fresh.get(fresh.size() - 1), "id");
            return o("list", beans(fresh), "offset", off, "has_more", "1");
        }
        List<JsonObject> all = channel(ch);
        String off = r.p("offset");
        int i = 0;
        if (!off.isEmpty() && !off.equals("0"))
            while (i < all.size() && !s(all.get(i++), "id").equals(off)) ;
        List<JsonObject> page = new ArrayList<>();
        boolean more = false;
        for (; i < all.size(); i++) {
            if (r.user != null && r.user.ignored.contains(n(all.get(i), "id"))) continue;
            if (page.size() == PAGE) {
                more = true;
                break;
            }
            page.add(all.get(i));
        }
        String next = page.isEmpty() ? off : s(page.get(page.size() - 1), "id");
        cursors.put(ch, next);
        return o("list", beans(page), "offset", next, "has_more", more ? "1" : "0");
    }

    private JsonArray beans(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) arr.add(bean(a));
        return arr;
    }

    Object ignore(Req r) {
        r.user().ignored.add(r.i("article_id"));
        return null;
    }

    /** The body blocks (a "more" block before the first hidden one), then related and hot headers. */
    Object detail(Req r) {
        JsonObject a = st.article(r.i("id"));
        JsonArray blocks = new JsonArray();
        boolean more = false;
        for (JsonElement e : a.getAsJsonArray("detail")) {
            if (!more && bool(e.getAsJsonObject(), "hidden")) {
                blocks.add(o("type", "more", "hidden", 0));
                more = true;
            }
            blocks.add(e.deepCopy());
        }
        blocks.add(o("type", "back"));
        blocks.add(o("type", "recommend"));
        int related = 0;
        for (JsonObject b : channel(s(a, "channel_id")))
            if (b != a && related++ < 3) blocks.add(asItem(b));
        blocks.add(o("type", "hot"));
        return o("baseInfo", bean(a), "detailList", blocks, "offset", "0", "has_more", "1", "isfav", isFav(r, n(a, "id")));
    }

    Object webDetail(Req r) {
        JsonObject a = st.article(r.i("id"));
        JsonObject b = bean(a);
        b.addProperty("link", st.base + "h5/article/" + n(a, "id"));
        return o("baseInfo", b, "isfav", isFav(r, n(a, "id")));
    }

    private JsonObject asItem(JsonObject a) {
        JsonObject b = bean(a);
        b.addProperty("type", "article");
        return b;
    }

    /** Recommendations under the hot header: the feed, five at a time. */
    Object tuijian(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : st.feed) items.add(asItem(a));
        return page(items, r.p("offset"), 5);
    }

    /** An article page for the web detail screen. */
    String html(int id) {
        JsonObject a = st.article(id);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(s(a, "title"))
                .append("</title></head><body><h1>").append(s(a, "title")).append("</h1>");
        for (JsonElement e : a.getAsJsonArray("detail")) {
            JsonObject b = e.getAsJsonObject();
            html.append(s(b, "type").equals("image") ? "<img width=\"100%\" src=\"" + s(b, "url") + "\">" : "<p>" + s(b, "content") + "</p>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- comments ----

    /** Comments of an article (refercid -1 = all, 0 = top level) newest first. */
    private List<JsonObject> commentsOf(int articleId, int refercid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.comments)
            if (n(c, "article_id") == articleId && (refercid < 0 || n(c, "refercid") == refercid)) l.add(0, c);
        return l;
    }

    private JsonObject comment(int id) {
        for (JsonObject c : st.comments) if (n(c, "id") == id) return c;
        throw new Refusal("评论不存在");
    }

    JsonObject commentBean(JsonObject c, Req r) {
        JsonObject uinfo = c.getAsJsonObject("uinfo");
        if (c.has("uid")) {
            User w = st.byId(n(c, "uid"));
            uinfo = o("id", w.id, "name", w.name, "avatar", w.avatar);
        }
        int replies = 0;
        for (JsonObject x : st.comments) if (n(x, "refercid") == n(c, "id")) replies++;
        return o("id", n(c, "id"), "comment", s(c, "comment"), "date", s(c, "date"), "reply_count", replies,
                "isMine", r.user != null && n(uinfo, "id") == r.user.id ? 1 : 0, "uinfo", uinfo);
    }

    private JsonArray commentBeans(List<? extends JsonElement> list, Req r) {
        JsonArray arr = new JsonArray();
        for (JsonElement c : list) arr.add(commentBean(c.getAsJsonObject(), r));
        return arr;
    }

    Object comments(Req r) {
        JsonObject p = pageAfter(commentsOf(r.i("id"), 0), r.p("offset"), PAGE);
        p.add("list", commentBeans(toList(p.getAsJsonArray("list")), r));
        return p;
    }

    Object replies(Req r) {
        JsonObject c = comment(r.i("id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : st.comments) if (n(x, "refercid") == n(c, "id")) list.add(0, x);
        JsonObject p = pageAfter(list, r.p("offset"), PAGE);
        p.add("list", commentBeans(toList(p.getAsJsonArray("list")), r));
        p.add("info", commentBean(c, r));
        p.addProperty("article_id", n(c, "article_id"));
        return p;
    }

    Object sendComment(Req r) {
        User u = r.user();
        if (r.p("comment").trim().isEmpty()) throw new Refusal("评论内容不能为空");
        int article = n(st.article(r.i("id")), "id");
        if (r.i("refercid") != 0) comment(r.i("refercid"));
        JsonObject c = o("id", st.nextId(), "article_id", article, "refercid", r.i("refercid"), "uid", u.id,
                "comment", r.p("comment"), "date", now());
        st.comments.add(c);
        st.reward(u, "comment", r);
        return commentBean(c, r);
    }

    Object deleteComment(Req r) {
        User u = r.user();
        JsonObject c = comment(r.i("id"));
        if (n(c, "uid") != u.id) throw new Refusal("只能删除自己的评论");
        st.comments.remove(c);
        st.comments.removeIf(x -> n(x, "refercid") == n(c, "id"));
        return null;
    }

    static List<JsonObject> toList(JsonArray arr) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr) l.add(e.getAsJsonObject());
        return l;
    }

    // ---- favourites, search ----

    private int isFav(Req r, int id) {
        return r.user != null && r.user.favs.contains(id) ? 1 : 0;
    }

    Object isfav(Req r) {
        return o("isfav", isFav(r, r.i("item_id")));
    }

    /** act 1 adds, 2 removes. */
    Object fav(Req r) {
        User u = r.user();
        int id = n(st.article(r.i("item_id")), "id");
        if (r.i("act") == 2) u.favs.remove(id);
        else u.favs.add(id);
        return null;
    }

    Object favList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (int id : r.user().favs) list.add(0, bean(st.article(id)));
        return o("list", a(list), "offset", "", "has_more", "0");
    }

    Object search(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String k = r.p("keyword").trim();
        for (JsonObject a : st.feed) if (!k.isEmpty() && s(a, "title").contains(k)) list.add(bean(a));
        return o("list", a(list), "offset", "", "has_more", "0");
    }

    // ---- plain lists from the data file ----

    Object keywords(Req r) {
        return o("list", st.arr("searchKeywords"));
    }

    Object qa(Req r) {
        return o("list", st.arr("qa"));
    }

    Object sliders(Req r) {
        return o("list", st.arr("sliders"));
    }

    Object hotSliders(Req r) {
        return st.obj("hotSlider");
    }

    Object fullscreenAd(Req r) {
        return st.obj("fullscreenAd");
    }

    Object detailAd(Req r) {
        return st.obj("detailAd");
    }

    Object campaigns(Req r) {
        return st.arr("campaigns");
    }

    /** The show and click callbacks of ads and sliders land here and are recorded. */
    Object adCallback(Req r) {
        st.event("ad " + r.p("id") + " " + r.p("ev"));
        return null;
    }
}
