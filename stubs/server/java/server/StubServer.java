/*
 * Routes every HTTP request by method and a regex that must match the whole path to a handler from
 * Accounts, Articles or Tasks, trying routes in the order they were registered and taking the
 * first match. Handlers and the operator methods (smsCode, events, setData, approve) all run while
 * holding the Store's lock, so they share one consistent in-memory state. A Page result is sent as
 * raw bytes. Any other result is wrapped in a JSON envelope with success, rm, data, taskinfo and
 * levelinfo. A Store.Refusal becomes success false with its message, and any other exception
 * becomes a 500.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the app's server: every endpoint of request/RequestApis, answered
 * in the BaseResponse envelope from state held in memory and seeded from server-data.json.
 * Listens on 127.0.0.1 only.
 */
public class StubServer {
    /** A 1x1 PNG, served for the pictures that the data file names under img/. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** An empty zip archive, served as the update's APK (checkupdate's url). */
    private static final byte[] APK = {0x50, 0x4B, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    interface Handler {
        Object answer(Req r) throws Exception;
    }

    private final HttpServer http;
    private final Store st;
    private final Tasks ts;
    private final List<Object[]> routes = new ArrayList<>();

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        st = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        Accounts ac = new Accounts(st);
        Articles ar = new Articles(st);
        ts = new Tasks(st);
        on("POST", "user/login", ac::login);
        on("GET", "user/sendCode", ac::sendCode);
        on("GET", "user/loginByCode", ac::loginByCode);
        on("GET", "user/wxlogin", ac::wxLogin);
        on("GET", "user/wxbind", ac::wxBind);
        on("POST", "user/wxreg", ac::wxReg);
        on("GET", "user/auth", ac::auth);
        on("GET", "user/info", ac::info);
        on("POST", "user/parentCode", ac::parentCode);
        on("POST", "user/setInfo", ac::setInfo);
        on("GET", "user/bankinfo", ac::bankInfo);
        on("POST", "user/bankinfo", ac::setBankInfo);
        on("GET", "user/levelInfo", ac::levelInfo);
        on("POST", "user/hanshuiEvent", ac::hanshuiEvent);
        on("GET", "user/userEvent", ac::userEvent);
        on("GET", "article/channels", ar::channels);
        on("GET", "article/list", ar::list);
        on("GET", "articleweb/(?<id>\\d+)", ar::webDetail);
        on("GET", "article_v2/(?<id>\\d+)", ar::detail);
        on("GET", "article/tuijian", ar::tuijian);
        on("GET", "article/(?<id>\\d+)/comment/list", ar::comments);
        on("POST", "article/(?<id>\\d+)/comment", ar::sendComment);
        on("GET", "article/comment/(?<id>\\d+)/reply", ar::replies);
        on("GET", "article/comment/(?<id>\\d+)/delete", ar::deleteComment);
        on("POST", "article/ignore", ar::ignore);
        on("GET", "isfav", ar::isfav);
        on("POST", "fav", ar::fav);
        on("GET", "fav/list", ar::favList);
        on("GET", "search", ar::search);
        on("GET", "search_keywords", ar::keywords);
        on("GET", "qalist", ar::qa);
        on("GET", "home/slider", ar::sliders);
        on("GET", "home/hotslider", ar::hotSliders);
        on("GET", "ad/fullscreen", ar::fullscreenAd);
        on("GET", "ad/cb", ar::adCallback);
        on("GET", "getDetailAd", ar::detailAd);
        on("GET", "activity/avtivityList", ar::campaigns);
        on("GET", "task/qiandao", ts::qiandao);
        on("POST", "task/newTask/event", ts::newTaskEvent);
        on("GET", "task/newTaskInfo", ts::newTaskInfo);
        on("GET", "task/taskcenter/info_v2", ts::center);
        on("GET", "task/checkagency", ts::checkAgency);
        on("GET", "task/agencyinfo", ts::agencyInfo);
        on("POST", "task/requestagency", ts::requestAgency);
        on("GET", "task/list1", ts::list);
        on("GET", "task/detail/(?<id>[^/]+)", ts::detail);
        on("GET", "task/take/(?<id>[^/]+)", ts::take);
        on("GET", "task/takepromo", ts::takePromo);
        on("GET", "task/mylist_v2", ts::myList);
        on("GET", "task/needfields/(?<id>[^/]+)", ts::needFields);
        on("POST", "task/submit/(?<id>[^/]+)", ts::submit);
        on("POST", "api/app/task/uppic.service", ts::upload);
        on("GET", "task/delete", ts::delete);
        on("POST", "task/requesttask", ts::requestTask);
        on("GET", "task/taskrequestinfo/(?<id>[^/]+)", ts::requestInfo);
        on("GET", "task/qrcodelist", ts::qrcodeList);
        on("GET", "task/qrcodeseq", ts::qrcodeSeq);
        on("GET", "task/qrcode/create/(?<taskid>[^/]+)", ts::createQrcode);
        on("GET", "task/qrcode/(?<id>[^/]+)", ts::qrcodeDetail);
        on("GET", "profit/info", ac::profitInfo);
        on("GET", "profit/dailygold/list", ac::goldList);
        on("GET", "profit/dailymoney/list", ac::moneyList);
        on("GET", "income/sumlist", ac::incomeRank);
        on("GET", "profit/withdraw", ac::withdraw);
        on("GET", "profit/withdraw/list", ac::withdrawList);
        on("GET", "profit/withdraw/users", ac::withdrawUsers);
        on("GET", "promotion/devotelist", ac::devoteList);
        on("GET", "sys/devoteConf", ac::devoteConf);
        on("GET", "checkupdate", ac::checkUpdate);
        on("GET", "msg/unreadcount", ac::unreadCount);
        on("GET", "msg/list", ac::msgList);
        on("POST", "feedback", ac::feedback);
        on("GET", "feedback/list", ac::feedbackList);
        // pages and pictures
        on("GET", "h5/article/(?<id>\\d+)", r -> new Page("text/html; charset=utf-8", ar.html(r.i("id")).getBytes(StandardCharsets.UTF_8)));
        on("GET", "h5/promo/(?<id>[^/]+)/qrcode.png", r -> new Page("image/png", ts.qrPng(r.p("id"))));
        on("GET", "h5/promo/(?<id>[^/]+)", r -> new Page("text/html; charset=utf-8", ts.html(r.p("id")).getBytes(StandardCharsets.UTF_8)));
        on("GET", "img/.+", r -> new Page("image/png", PNG));
        on("GET", "app/.+\\.apk", r -> new Page("application/vnd.android.package-archive", APK));
        on("GET", "upload/(?<n>\\d+)", r -> {
            if (r.i("n") >= st.uploads.size()) throw new Store.Refusal("图片不存在");
            return new Page(st.uploadTypes.get(r.i("n")), st.uploads.get(r.i("n")));
        });
        http.createContext("/", this::handle);
    }

    /** Bytes answered as they are instead of the JSON envelope. */
    private static class Page {
        final String type;
        final byte[] bytes;

        Page(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(path), h});
    }

    private void handle(HttpExchange ex) {
        int code = 200;
        JsonObject env;
        try {
            Req r = new Req(ex);
            Object data = null;
            boolean found = false;
            synchronized (st) {
                r.user = st.byToken(r.token);
                for (Object[] route : routes) {
                    Matcher m = ((Pattern) route[1]).matcher(r.path);
                    if (!route[0].equals(r.method) || !m.matches()) continue;
                    for (String g : new String[]{"id", "taskid", "n"})
                        if (m.pattern().pattern().contains("<" + g + ">")) r.params.put(g, m.group(g));
                    found = true;
                    data = ((Handler) route[2]).answer(r);
                    break;
                }
            }
            if (data instanceof Page) {
                send(ex, 200, ((Page) data).type, ((Page) data).bytes);
                return;
            }
            if (!found) code = 404;
            env = Store.o("success", found, "rm", found ? r.rm : "接口不存在", "data", data, "taskinfo", r.taskinfo, "levelinfo", r.levelinfo);
        } catch (Store.Refusal e) {
            env = Store.o("success", false, "rm", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            env = Store.o("success", false, "rm", "服务器错误：" + e);
        }
        send(ex, code, "application/json; charset=utf-8", Store.GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** The base URL, "http://127.0.0.1:PORT/". */
    public String url() {
        return st.base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to the phone (there is no SMS here). */
    public String smsCode(String phone) {
        synchronized (st) {
            return st.smsCode(phone);
        }
    }

    /** The events recorded so far (user events, ad callbacks), oldest first. */
    public List<String> events() {
        synchronized (st) {
            return new ArrayList<>(st.events);
        }
    }

    /**
     * Sets an entry of the data file to the given JSON, or removes it for null, as the server's
     * operator would; answers the entry it had before (null if none).
     */
    public String setData(String key, String json) {
        synchronized (st) {
            JsonElement old = st.data.remove(key);
            if (json != null) st.data.add(key, new JsonParser().parse(json.replace("{base}", st.base)));
            return old == null ? null : Store.GSON.toJson(old);
        }
    }

    /**
     * Approves the pending application of the user with this phone, as the server's operator
     * would: the agency application for a null taskId, else the application for that task, which
     * the user may then claim.
     */
    public void approve(String phone, String taskId) {
        synchronized (st) {
            Store.User user = st.byPhone(phone);
            if (user == null) throw new IllegalArgumentException("no user with phone " + phone);
            ts.approve(user, taskId);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + s.url());
    }
}
