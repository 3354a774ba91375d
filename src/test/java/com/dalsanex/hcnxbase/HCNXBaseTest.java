/*
 * Checks, against the stub push server, that SDK requests carry the app and device headers and an
 * HMAC-SHA1 signature of them and their parameters. The first test registers through get_channels,
 * sends manage_channels, then rebuilds the signed string from the expected headers and parameters.
 * The second shows that keys given to configure replace the default ones: a wrong HMAC key gets
 * 401 and leaves the stored hn_id and hn_code in place, and the right key gets 200 again.
 */
package com.dalsanex.hcnxbase;

import static com.dalsanex.hcnxbase.SdkTestSupport.app;
import static com.dalsanex.hcnxbase.SdkTestSupport.await;
import static com.dalsanex.hcnxbase.SdkTestSupport.token;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.dalsanex.hello.configuration.Hello;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubservers.StubServer;
import stubservers.StubServer.Recorded;

@RunWith(RobolectricTestRunner.class)
public class HCNXBaseTest extends SdkTestSupport {

    /** get_channels through a Hello without configure: keys from the manifest, hn_id / hn_code stored. */
    private Integer getSegments(Hello hello) {
        // getSegments answers asynchronously, so the status code goes through an AtomicReference
        // that await polls until it is set.
        AtomicReference<Integer> code = new AtomicReference<>();
        hello.getSegments((channels, hnId, c) -> code.set(c));
        return await("get_channels", code);
    }

    @Test
    public void sdkRequestsCarryDeviceHeadersAndTheHmacOfTheSortedString() {
        // A fixed ANDROID_ID, so the X-Device-Id header can be checked against a known value.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Hello hello = Hello.getInstance(app());
        String token = token();
        assertEquals(200, (int) getSegments(hello));
        assertEquals(servers.push.hnId(token), HCNXBase.getHnId(app()));
        assertEquals(servers.push.hnCode(token), HCNXBase.getHnCode(app()));

        // Requests recorded before this mark are skipped, so only the manage_channels sent below
        // is found.
        int mark = servers.push.requests().size();
        AtomicReference<Boolean> done = new AtomicReference<>();
        hello.manageSegmentCodes((success, hnId, code) -> done.set(success),
                new ArrayList<>(List.of("TRAFFIC")), new ArrayList<>(List.of("NEWS")));
        assertEquals(true, await("manage_channels", done));
        Recorded request = servers.push.requests().subList(mark, servers.push.requests().size()).stream()
                .filter(r -> r.path.endsWith("/manage_channels")).findFirst().orElseThrow();

        Context c = app();
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A LinkedHashMap keeps insertion order, and the headers are put in alphabetical order by
        // name, so the loop builds the signed string in that order.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("X-App-Api-Key", "rougefm-api-key");
        expected.put("X-App-Build", "20180251");
        expected.put("X-App-Consumer-Id", "0");
        expected.put("X-App-Platform", "android");
        expected.put("X-App-Platform-Language", Locale.getDefault().getLanguage());
        expected.put("X-App-Platform-Version", Build.VERSION.RELEASE);
        expected.put("X-App-Version", "4.0.0");
        expected.put("X-Device-Dpi", String.valueOf(c.getResources().getDisplayMetrics().densityDpi));
        expected.put("X-Device-Id", "9774d56d682e549c");
        expected.put("X-Device-Manufacturor", Build.MANUFACTURER);
        expected.put("X-Device-Model", Build.MODEL);
        // The resolution is written as height, then width.
        expected.put("X-Device-Resolution", display.getHeight() + "x" + display.getWidth());
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, String> e : expected.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), request.header(e.getKey()));
            // Each pair is written as name=value and then '&', so the parameters follow directly
            // after the last header's '&'.
            toSign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // the request's parameters follow the fixed headers, sorted by name
        toSign.append("device_token=").append(token).append("&sub_codes=TRAFFIC&unsub_codes=NEWS");
        // The hmac header must equal the hex HMAC-SHA1 of the whole string, keyed with the app's
        // HMAC secret.
        assertEquals(StubServer.hmacSha1Hex(toSign.toString(), "rougefm-hmac-secret"), request.header("hmac"));
    }

    @Test
    public void configuredKeysWinAndAWrongHmacKeyIsRefusedKeepingTheStoredIds() {
        Hello hello = Hello.getInstance(app());
        assertEquals(200, (int) getSegments(hello));
        String hnId = HCNXBase.getHnId(app());

        // A wrong HMAC key: the server refuses with 401, and the SDK must not clear the ids it has
        // stored.
        hello.configure("rougefm-api-key", "not-the-hmac-secret");
        assertEquals(401, (int) getSegments(hello));
        assertEquals(hnId, HCNXBase.getHnId(app()));
        assertEquals(servers.push.hnCode(token()), HCNXBase.getHnCode(app()));

        // Putting the right key back gets 200 again, so the refusal does not block later requests.
        hello.configure("rougefm-api-key", "rougefm-hmac-secret");
        assertEquals(200, (int) getSegments(hello));
    }
}
