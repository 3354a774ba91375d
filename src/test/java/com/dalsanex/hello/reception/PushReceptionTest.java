/*
 * Tests push reception from data message to opened target. HNPushListenerService turns a Firebase
 * messaging intent into a notification whose tap and action intents start RedirectionActivity.
 * RedirectionActivity reads the push serialized under EXTRA_DATA and starts the target of its
 * redirect type: the app, a URL scheme, an SMS, a mail or a web page, adding the stored hnId or
 * hncode when the push asks. setUp stores a known id and code, so expected URIs and bodies are
 * built from HN_ID and HN_CODE. The open and push helpers build the extra a notification carries,
 * so redirection is checked without the service.
 */
package com.dalsanex.hello.reception;

import static com.dalsanex.hcnxbase.SdkTestSupport.app;
import static com.dalsanex.hcnxbase.SdkTestSupport.notifications;
import static com.dalsanex.rougefm.TestScreens.installHandler;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.dalsanex.hcnxbase.SdkTestSupport;
import com.dalsanex.hello.configuration.Hello;
import com.dalsanex.rougefm.activity.SplashscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushReceptionTest extends SdkTestSupport {

    /**
     * Stored by setUp; the SMS body tests expect it after the keyword, e.g. "ROUGE " + HN_ID.
     */
    private static final String HN_ID = "100042";
    /**
     * Expected after "hncode=" in web URLs and after "#" in SMS bodies.
     */
    private static final String HN_CODE = "HN7QX2";

    @Before
    public void setUp() {
        // Runs before each test, so the id and code the redirection appends are these constants.
        SdkTestSupport.storeIds(app(), HN_ID, HN_CODE);
    }

    /** Opens the push as its notification does; returns the activities RedirectionActivity started. */
    private static ShadowActivity open(Map<String, String> datas) {
        // The extra holds HNPush.fromMap(...).toString(), the serialized form that the parsing
        // test reads back with fromString.
        Intent intent = new Intent(app(), RedirectionActivity.class)
                .putExtra(HNPushListenerService.EXTRA_DATA, HNPush.fromMap(datas).toString());
        // create() alone is enough: the activity starts its target and finishes during onCreate,
        // which the next line checks.
        Activity activity = Robolectric.buildActivity(RedirectionActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // Callers read the started intents from this shadow with getNextStartedActivity.
        return shadowOf(activity);
    }

    private static Map<String, String> push(String... keyValues) {
        Map<String, String> datas = new HashMap<>();
        // Reads arguments as key, value pairs: push("redirect", "2") gives {redirect=2}, push()
        // gives an empty map, and a repeated key keeps its last value. An odd count throws at
        // keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) datas.put(keyValues[i], keyValues[i + 1]);
        return datas;
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensTheWebPageWithHnCode() {
        // Without an https VIEW handler the web redirect falls to the error screen, as the
        // no-handler test shows.
        installHandler(Intent.ACTION_VIEW, "https");
        // Redirect "5" is the web type; link_hn_code "1" asks for the code to be appended to the
        // URL.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Concert").putExtra("message", "Ce soir au Palais")
                .putExtra("redirect", "5")
                .putExtra("web", "https://www.rougefm.example/concert").putExtra("link_hn_code", "1");
        // startCommand delivers the message intent to the created service, which posts the
        // notification.
        Robolectric.buildService(HNPushListenerService.class, message).create().startCommand(0, 1);

        // The service posts the message under notification id 1.
        Notification n = notifications().getNotification(1);
        assertEquals("Concert", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ce soir au Palais", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_info", n.getChannelId());

        // getSavedIntent gives the intent wrapped in the PendingIntent, that is what a tap would
        // start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RedirectionActivity.class.getName(), tap.getComponent().getClassName());
        Activity redirection = Robolectric.buildActivity(RedirectionActivity.class, tap).create().get();
        Intent opened = shadowOf(redirection).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The URL has no query, so the code joins with "?"; a URL that already has one gets
        // "&hncode=" instead.
        assertEquals("https://www.rougefm.example/concert?hncode=" + HN_CODE, opened.getDataString());
        assertTrue(redirection.isFinishing());
    }

    @Test
    public void testModeNotificationCopiesTheDebugInformationToTheClipboard() {
        // In the test environment the notification gets an extra action that copies debug
        // information.
        Hello.getInstance(app()).enableTestEnvironment();
        Robolectric.buildService(HNPushListenerService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Flash").putExtra("message", "Info"))
                .create().startCommand(0, 1);

        Notification n = notifications().getNotification(1);
        assertEquals("Copier les informations", n.actions[0].title.toString());
        // The first action's intent also targets RedirectionActivity, which does the copy when
        // created.
        Intent copy = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(RedirectionActivity.class, copy).create().get();

        String copied = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the failure message, so a miss shows what was copied.
        assertTrue(copied, copied.contains("hnId : " + HN_ID));
        assertTrue(copied, copied.contains("hncode : " + HN_CODE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redirectionOpensTheTargetOfEachRedirectType() {
        // Only sms VIEW, mailto SENDTO and https VIEW handlers exist in this test.
        installHandler(Intent.ACTION_VIEW, "sms");
        installHandler(Intent.ACTION_SENDTO, "mailto");
        installHandler(Intent.ACTION_VIEW, "https");

        // A push with "data" and no redirect launches SplashscreenActivity and passes the data on
        // under EXTRA_DATA.
        Intent launch = open(push("data", "rouge://jeux")).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("rouge://jeux", launch.getStringExtra(HNPushListenerService.EXTRA_DATA));

        // Redirect "2" opens the "urlsch" value with ACTION_VIEW.
        Intent scheme = open(push("redirect", "2", "urlsch", "rouge://webtv")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("rouge://webtv", scheme.getDataString());

        // Redirect "3" reads shortcode and keyword from this JSON; link_hn_id asks for the id in
        // the body.
        String sms = "{\"shortcode\":\"939\",\"keyword\":\"ROUGE\",\"link_hn_id\":true}";
        Intent smsWithId = open(push("redirect", "3", "sms", sms)).getNextStartedActivity();
        assertEquals("sms:939", smsWithId.getDataString());
        // Trace: keyword "ROUGE", a space, then HN_ID gives "ROUGE 100042".
        assertEquals("ROUGE " + HN_ID, smsWithId.getStringExtra("sms_body"));
        Intent smsWithCode = open(push("redirect", "3", "sms", sms, "link_hn_code", "1")).getNextStartedActivity();
        // With link_hn_code "1" as well, only the code is appended, after "#": "ROUGE #HN7QX2".
        assertEquals("ROUGE #" + HN_CODE, smsWithCode.getStringExtra("sms_body"));

        Intent mail = open(push("redirect", "4", "email",
                "{\"to\":\"contact@rougefm.example\",\"object\":\"Mon avis\",\"message\":\"Super & merci\"}")).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body are percent-encoded: spaces become %20 and "&" becomes %26, so the
        // message's ampersand does not end the body parameter.
        assertEquals("mailto:contact@rougefm.example?subject=Mon%20avis&body=Super%20%26%20merci", mail.getDataString());

        Intent web = open(push("redirect", "5", "web", "https://www.rougefm.example/jeu?id=3", "link_hn_code", "1")).getNextStartedActivity();
        // The URL already has "?id=3", so the code is added with "&".
        assertEquals("https://www.rougefm.example/jeu?id=3&hncode=" + HN_CODE, web.getDataString());
    }

    @Test
    public void contentNothingCanOpenLaunchesTheAppAndTheErrorScreen() {
        // no browser installed; a URL-scheme push without its URL
        for (ShadowActivity redirection : List.of(open(push("redirect", "5", "web", "https://www.rougefm.example/jeu")), open(push("redirect", "2")))) {
            // most recent first
            assertEquals(ErrorActivity.class.getName(), redirection.getNextStartedActivity().getComponent().getClassName());
            // The app launch was started before the error screen, so it comes out second.
            assertEquals(SplashscreenActivity.class.getName(), redirection.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pushDataParsingKeepsTextsAndFlattensNumbersBooleansAndObjects() {
        // The push JSON nests its values under "pushDatas" and mixes a number, a boolean, an
        // object and null.
        HNPush parsed = HNPush.fromString("{\"pushDatas\":{\"title\":\"Jeu\",\"redirect\":3,\"link_hn_code\":true,"
                + "\"sms\":{\"shortcode\":\"939\",\"keyword\":\"ROUGE\"},\"data\":null},\"notificationId\":7}");
        assertEquals("Jeu", parsed.getTitle());
        // The number 3 maps to REDIRECT_SMS just as the text "3" does.
        assertEquals(HNPushListenerService.PushRedirectType.REDIRECT_SMS, parsed.getRedirectType());
        // The boolean true is flattened to the text "1".
        assertEquals("1", parsed.getAllPushDatas().get("link_hn_code"));
        assertTrue(parsed.mustLinkHnCode());
        // The nested sms object is still read for its shortcode.
        assertEquals("939", parsed.getSmsShortCode());
        assertNull(parsed.getData());

        // The accent and quotes check that serialization escapes text and that the round trip
        // restores it.
        Map<String, String> datas = push("title", "Flash", "message", "Dès 20h \"live\"", "redirect", "9", "link_hn_code", "0");
        HNPush roundTrip = HNPush.fromString(HNPush.fromMap(datas).toString());
        // The round trip returns every key and value unchanged as text.
        assertEquals(datas, roundTrip.getAllPushDatas());
        // Redirect "9" maps to LAUNCH_APP.
        assertEquals(HNPushListenerService.PushRedirectType.LAUNCH_APP, roundTrip.getRedirectType());
        assertFalse(roundTrip.mustLinkHnCode());
        // "1" and "true" both turn mustLinkHnCode on, while "0" or a missing key turn it off.
        assertTrue(HNPush.fromMap(push("link_hn_code", "true")).mustLinkHnCode());
        assertFalse(HNPush.fromMap(push()).mustLinkHnCode());
    }
}
