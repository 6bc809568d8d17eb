package com.dorrelor.android;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestApis;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server replacement runs in-process on a free port, and
 * RequestFactory's base URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerEnv {
    protected static StubServer server;
    /** The app's RxJava tasks (requests, and their answers on the main thread) of this test not yet run. */
    private static AtomicInteger pending = new AtomicInteger();

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            RxJavaPlugins.setScheduleHandler(task -> {
                AtomicInteger count = pending;
                count.incrementAndGet();
                return () -> {
                    try {
                        task.run();
                    } finally {
                        count.decrementAndGet();
                    }
                };
            });
        }
        pending = new AtomicInteger();
        System.setProperty("dorrelor.server", server.url());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; answers come on RxJava's io thread. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until every request the app has made has been answered and handled: a
     * screen that loads both in onCreate and in onResume is settled only after its second answer.
     */
    protected static void settle() {
        idleUntil(() -> pending.get() == 0);
    }

    /** Runs the main looper with the clock moving on in small steps until the condition holds. */
    protected static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    protected static RequestApis api() {
        return RequestFactory.getInstance().api();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Logs a user in the way the app does: the server's SMS code, loginByCode, Config.saveLocalUserInfo. */
    protected static UserBean login(String phone) {
        RequestFactory.getInstance().api().sendSmsCode(phone, "").blockingFirst();
        BaseResponse<UserBean> answer = RequestFactory.getInstance().api()
                .loginByCode(phone, "", server.smsCode(phone)).blockingFirst();
        Config.saveLocalUserInfo(context(), answer.getData());
        return answer.getData();
    }
}
