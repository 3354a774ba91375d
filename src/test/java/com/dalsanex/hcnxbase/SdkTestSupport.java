package com.dalsanex.hcnxbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.dalsanex.hello.configuration.Hello;
import com.dalsanex.mgs.configuration.MGS;
import com.dalsanex.otp.configuration.OTP;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.version.configuration.Version;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicReference;

import stubservers.StubServers;

/** Base and shared helpers of the SDK module tests: each test starts from fresh SDK singletons. */
public abstract class SdkTestSupport {

    protected static StubServers servers;

    /** Before the Application is created, which reads the server roots. */
    @BeforeClass
    public static void startServers() {
        servers = TestEnv.servers();
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    public static String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Lets the app start's own registration (get_channels, then init for this install) finish, so
     * its requests do not mix with the test's, then drops the SDK singletons so that they bind to
     * this test's Application and read its keys afresh.
     */
    @Before
    public void freshSdk() {
        String token = token();
        TestEnv.waitFor("the app start's registration", () -> {
            String id = servers.push.hnId(token);
            return id != null && servers.push.requests("init").stream().anyMatch(r -> id.equals(r.param("hn_id")));
        });
        dropSdk();
    }

    /** Drops the SDK singletons, after each test too, so no test mode or odd key outlives it. */
    @After
    public void dropSdk() {
        TestEnv.reset(Hello.class, "instance");
        TestEnv.reset(MGS.class, "instance");
        TestEnv.reset(OTP.class, "mInstance");
        TestEnv.reset(Version.class, "instance");
    }

    /** Stores an hn_id / hn_code pair as a registration does. */
    public static void storeIds(Context context, String hnId, String hnCode) {
        HCNXBase.storeHnId(context, hnId);
        HCNXBase.storeHnCode(context, hnCode);
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Waits (running the main looper) until a callback has filled ref, and returns its value. */
    public static <T> T await(String what, AtomicReference<T> ref) {
        TestEnv.waitFor(what, () -> ref.get() != null);
        return ref.get();
    }
}
