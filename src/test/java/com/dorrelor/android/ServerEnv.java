package com.dorrelor.android;

import android.content.Context;
import android.os.Looper;

import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server replacement runs in-process on a free port, and
 * RequestFactory's base URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerEnv {
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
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

    /** Logs a user in the way the app does: the server's SMS code, loginByCode, Config.saveLocalUserInfo. */
    protected static UserBean login(String phone) {
        RequestFactory.getInstance().api().sendSmsCode(phone, "").blockingFirst();
        BaseResponse<UserBean> answer = RequestFactory.getInstance().api()
                .loginByCode(phone, "", server.smsCode(phone)).blockingFirst();
        Config.saveLocalUserInfo(context(), answer.getData());
        return answer.getData();
    }
}
