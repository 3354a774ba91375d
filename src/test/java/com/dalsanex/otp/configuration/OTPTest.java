/*
 * Tests the OTP client against the stub auth server. generate sends a code to a target,
 * authenticate trades that code for a user id and a token and caches a refresh token, renew trades
 * the cached refresh token for new ones, and getUser reads the user with a token. Each helper
 * wraps one callback into an Object[] returned by await. The second test checks that failures
 * arrive as the callback's exception with null results.
 */
package com.dalsanex.otp.configuration;

import static com.dalsanex.hcnxbase.SdkTestSupport.app;
import static com.dalsanex.hcnxbase.SdkTestSupport.await;
import static org.junit.Assert.*;

import android.content.Context;

import com.dalsanex.hcnxbase.SdkTestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OTPTest extends SdkTestSupport {

    /**
     * The stub keeps the last code sent to this target, read back with lastCode.
     */
    private static final String TARGET = "+41790000001";

    private OTP otp;

    @Before
    public void setUp() {
        otp = OTP.getInstance(app());
    }

    private Object[] authenticate(String code) {
        AtomicReference<Object[]> ref = new AtomicReference<>();
        // Packed in order userId, token, error, so tests read the error at index 2.
        otp.authenticate(code, (userId, token, error) -> ref.set(new Object[] {userId, token, error}));
        return await("authenticate", ref);
    }

    private Object[] renew() {
        AtomicReference<Object[]> ref = new AtomicReference<>();
        otp.renew((userId, token, error) -> ref.set(new Object[] {userId, token, error}));
        return await("renew", ref);
    }

    private Object[] user(String token) {
        AtomicReference<Object[]> ref = new AtomicReference<>();
        otp.getUser(token, (graph, error) -> ref.set(new Object[] {graph, error}));
        return await("user", ref);
    }

    private void generate() {
        AtomicReference<Object[]> ref = new AtomicReference<>();
        otp.generate(TARGET, error -> ref.set(new Object[] {error}));
        // Fails the test at once if no code was issued, so later steps always have a code.
        assertNull(await("generate", ref)[0]);
    }

    private static String cachedRefreshToken() {
        // The OTP client's own prefs file, where authenticate caches the refresh token.
        return app().getSharedPreferences("com.dalsanex.otp.cache", Context.MODE_PRIVATE).getString("refreshToken", null);
    }

    @Test
    public void sentCodeAuthenticatesThenTheRefreshTokenRenewsAndTheTokenReadsTheUser() {
        generate();
        String code = servers.auth.lastCode(TARGET);
        assertNotNull(code);

        Object[] auth = authenticate(code);
        assertNull(auth[2]);
        assertEquals("u-1001", auth[0]);
        String token = (String) auth[1];
        assertNotNull(token);
        // A successful authenticate has cached the refresh token that renew will use.
        String refreshToken = cachedRefreshToken();
        assertNotNull(refreshToken);

        JsonObject user = JsonParser.parseString((String) user(token)[0]).getAsJsonObject();
        assertEquals("u-1001", user.get("userId").getAsString());
        assertEquals("Jeanne", user.get("firstname").getAsString());

        Object[] renewed = renew();
        assertNull(renewed[2]);
        assertEquals("u-1001", renewed[0]);
        assertNotEquals(token, renewed[1]);
        // renew replaces both the token and the cached refresh token, and the new token still
        // reads the user.
        assertNotEquals(refreshToken, cachedRefreshToken());
        assertNull(user((String) renewed[1])[1]);
    }

    @Test
    public void wrongCodeMissingRefreshTokenAndBadTokenComeBackAsExceptions() {
        int renewRequests = servers.auth.requests("renew").size();
        Object[] noCache = renew();
        assertTrue(((Exception) noCache[2]).getMessage().contains("refresh token is not found"));
        assertNull(noCache[1]);
        // With no refresh token cached, renew fails before any request reaches the stub.
        assertEquals(renewRequests, servers.auth.requests("renew").size());

        generate();
        String code = servers.auth.lastCode(TARGET);
        // Changes only the first digit so the code is surely wrong: 9 becomes 0, any other digit
        // goes up by one, e.g. "482913" becomes "582913".
        String wrong = (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
        Object[] refused = authenticate(wrong);
        assertTrue(((Exception) refused[2]).getMessage().contains("401"));
        assertNull(refused[0]);
        assertNull(refused[1]);
        // A refused code caches no refresh token.
        assertNull(cachedRefreshToken());

        AtomicReference<Exception> noTarget = new AtomicReference<>();
        otp.generate("", noTarget::set);
        // An empty target is refused by the server with 400.
        assertTrue(await("generate without a target", noTarget).getMessage().contains("400"));

        Object[] badUser = user("not-a-token");
        assertNull(badUser[0]);
        assertTrue(((Exception) badUser[1]).getMessage().contains("401"));
    }
}
