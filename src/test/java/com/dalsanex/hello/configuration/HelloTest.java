/*
 * Exercises Hello against the stub push server. It covers registration and token refresh (storing
 * hn_id and hn_code, then sending init), channel subscription in its three call forms, adding,
 * reading, updating and removing time slots, in-app campaigns, the pushes sent to the device, test
 * mode's notice and polling, and the stored push switch. Each test gets Hello and the FCM token in
 * setUp and starts async calls whose callbacks fill AtomicReferences. It waits for them with
 * await, then checks both the callback values and the server's recorded requests or state.
 */
package com.dalsanex.hello.configuration;

import static com.dalsanex.hcnxbase.SdkTestSupport.app;
import static com.dalsanex.hcnxbase.SdkTestSupport.await;
import static com.dalsanex.hcnxbase.SdkTestSupport.notifications;
import static com.dalsanex.hcnxbase.SdkTestSupport.token;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.hcnxbase.SdkTestSupport;
import com.dalsanex.hello.reception.HNInstanceIDListenerService;
import com.dalsanex.hello.reception.HNPushListenerService;
import com.dalsanex.rougefm.TestEnv;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HelloTest extends SdkTestSupport {

    private Hello hello;
    private String token;

    @Before
    public void setUp() {
        hello = Hello.getInstance(app());
        token = token();
    }

    /**
     * True when an init sent after the mark carries this hn_id and a non-empty hcnxprint
     * parameter; the mark keeps the app start's own init from counting.
     */
    private boolean initSentAfter(int mark, String hnId) {
        List<stubservers.StubServer.Recorded> all = servers.push.requests();
        return all.subList(mark, all.size()).stream()
                .anyMatch(r -> r.path.endsWith("/init") && hnId.equals(r.param("hn_id")) && !r.param("hcnxprint").isEmpty());
    }

    /**
     * Packs success, hn_id and code into one array, because the callback gives three values and
     * await fills a single reference.
     */
    private Object[] register() {
        AtomicReference<Object[]> result = new AtomicReference<>();
        hello.register((success, hnId, code) -> result.set(new Object[] {success, hnId, code}));
        return await("register", result);
    }

    private ArrayList<HNSegment> segments() {
        AtomicReference<ArrayList<HNSegment>> result = new AtomicReference<>();
        hello.getSegments((channels, hnId, code) -> result.set(channels));
        return await("get_channels", result);
    }

    /**
     * Codes of the subscribed segments, collected in a TreeSet so that comparing with Set.of
     * ignores order.
     */
    private static Set<String> subscribed(List<HNSegment> segments) {
        return segments.stream().filter(HNSegment::isSubscribed).map(HNSegment::getCode).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Runs one manage call and asserts that it reported success with code 200; the Boolean stays
     * null until the callback, so await waits for it.
     */
    private void manage(java.util.function.Consumer<com.dalsanex.hello.callbacks.HelloCallback> call) {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        call.accept((success, hnId, code) -> ok.set(success && code == 200));
        assertTrue(await("manage_channels", ok));
    }

    private static JsonObject pushData(String title) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        return data;
    }

    @Test
    public void registerStoresHnIdAndCodeThenStartsTheSession() {
        int mark = servers.push.requests().size();
        Object[] result = register();

        String hnId = servers.push.hnId(token);
        assertEquals(true, result[0]);
        assertEquals(hnId, result[1]);
        assertEquals(200, result[2]);
        assertEquals(hnId, HCNXBase.getHnId(app()));
        assertEquals(servers.push.hnCode(token), HCNXBase.getHnCode(app()));
        // init follows registration asynchronously, so it is polled for instead of checked once.
        TestEnv.waitFor("init with the stored hn_id", () -> initSentAfter(mark, hnId));
    }

    @Test
    public void tokenRefreshServiceRegistersAgainAndStartsTheSession() {
        int mark = servers.push.requests().size();
        // Delivers the token-refresh event to the service; the test expects it to register again
        // and then send init.
        Robolectric.buildService(HNInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        String hnId = servers.push.hnId(token);
        TestEnv.waitFor("init after the refresh", () -> initSentAfter(mark, hnId));
        assertEquals(hnId, HCNXBase.getHnId(app()));
        assertEquals(servers.push.hnCode(token), HCNXBase.getHnCode(app()));
    }

    @Test
    public void channelsListTheirStateAndTheThreeWaysToSubscribeChangeIt() {
        ArrayList<HNSegment> channels = segments();
        // The stub starts this device on five channels, with NEWS, GAMES and INTERNAL subscribed.
        assertEquals(5, channels.size());
        assertEquals(Set.of("NEWS", "GAMES", "INTERNAL"), subscribed(channels));

        // By codes: subscribe TRAFFIC and unsubscribe NEWS, so NEWS, GAMES, INTERNAL becomes
        // GAMES, INTERNAL, TRAFFIC.
        manage(cb -> hello.manageSegmentCodes(cb, new ArrayList<>(List.of("TRAFFIC")), new ArrayList<>(List.of("NEWS"))));
        assertEquals(Set.of("GAMES", "INTERNAL", "TRAFFIC"), servers.push.subscribedChannels(token));

        // HNSegment objects from the first listing are reused; only their codes need to match the
        // server's.
        HNSegment events = channels.stream().filter(c -> c.getCode().equals("EVENTS")).findFirst().orElseThrow();
        HNSegment games = channels.stream().filter(c -> c.getCode().equals("GAMES")).findFirst().orElseThrow();
        // By segment objects: subscribe EVENTS and unsubscribe GAMES, giving INTERNAL, TRAFFIC,
        // EVENTS.
        manage(cb -> hello.manageSegments(cb, new ArrayList<>(List.of(events)), new ArrayList<>(List.of(games))));
        assertEquals(Set.of("INTERNAL", "TRAFFIC", "EVENTS"), servers.push.subscribedChannels(token));

        // By semicolon-separated strings: subscribe NEWS and unsubscribe TRAFFIC and EVENTS,
        // leaving INTERNAL and NEWS.
        manage(cb -> hello.manageSegments(cb, "NEWS", "TRAFFIC;EVENTS"));
        assertEquals(Set.of("INTERNAL", "NEWS"), servers.push.subscribedChannels(token));

        // An empty unsubscribe list and an empty subscribe string are both accepted; the final
        // state is read back through get_channels instead of from the stub.
        manage(cb -> hello.manageSegmentCodes(cb, new ArrayList<>(List.of("GAMES")), new ArrayList<>()));
        manage(cb -> hello.manageSegments(cb, "", "NEWS"));
        assertEquals(Set.of("INTERNAL", "GAMES"), subscribed(segments()));
    }

    @Test
    public void timeSlotsAreAddedReadUpdatedAndRemoved() {
        AtomicReference<ArrayList<HNTimeSlot>> result = new AtomicReference<>();
        // A new slot on days 1, 2 and 3 starting at 22; the callback gets the device's whole slot
        // list, here of size 1.
        hello.addTimeSlot(new HNTimeSlot(new ArrayList<>(List.of(1, 2, 3)), 22, 7, null), (slots, hnId, code) -> result.set(slots));
        assertEquals(1, await("add", result).size());
        JsonObject stored = servers.push.hours(token).get(0).getAsJsonObject();
        assertEquals("[1,2,3]", stored.get("days").toString());
        assertEquals(22, stored.get("start").getAsInt());

        // Cleared so that the next await waits for the new callback instead of returning the
        // previous list at once.
        result.set(null);
        hello.getTimeSlots((slots, hnId, code) -> result.set(slots));
        HNTimeSlot slot = await("get_hours", result).get(0);
        // The slot read back carries the id the server assigned, which the update and remove below
        // use.
        assertEquals(stored.get("id").getAsString(), slot.getId());
        assertEquals(List.of(1, 2, 3), slot.getDays());

        result.set(null);
        slot.setStart(23);
        hello.updateTimeSlot(slot, (slots, hnId, code) -> result.set(slots));
        assertEquals(1, await("update", result).size());
        // Still one stored slot with the same id: the update changed the slot in place instead of
        // adding another.
        assertEquals(1, servers.push.hours(token).size());
        stored = servers.push.hours(token).get(0).getAsJsonObject();
        assertEquals(23, stored.get("start").getAsInt());
        assertEquals(slot.getId(), stored.get("id").getAsString());

        result.set(null);
        hello.removeTimeSlot(slot, (slots, hnId, code) -> result.set(slots));
        // After removal the callback's list is empty, and so is the server's store.
        assertTrue(await("remove", result).isEmpty());
        assertEquals(0, servers.push.hours(token).size());
    }

    @Test
    public void inAppCampaignsAreThoseOfTheDevicesChannels() {
        AtomicReference<ArrayList<HNCampaign>> result = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        hello.getCampaignsInApp((campaigns, hnId, c) -> {
            code.set(c);
            result.set(campaigns);
        });
        ArrayList<HNCampaign> campaigns = await("get_campaigns", result);
        assertEquals(200, (int) code.get());
        // The stub answers with campaigns 501 and 502, in that order, for this device's channels.
        assertEquals(List.of(501, 502), campaigns.stream().map(HNCampaign::getId).collect(Collectors.toList()));
        assertEquals("Grand concours", campaigns.get(1).getTitle());
    }

    @Test
    public void myPushesAreTheDevicesSentPushesOldestFirst() {
        assertEquals(true, register()[0]);
        // addPush returns the new push's id, which is expected last, after the stub's two fixed
        // pushes 9001 and 9002.
        String id = servers.push.addPush(token, pushData("Flash"));

        AtomicReference<ArrayList<GetMyPushResponse.Push>> result = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        // The AtomicReferences carry the callback's values from its background thread to the test
        // thread.
        hello.getMyPush((pushs, c) -> {   // called on the background thread
            code.set(c);
            result.set(pushs);
        });
        ArrayList<GetMyPushResponse.Push> pushs = await("get_my_push", result);
        assertEquals(200, (int) code.get());
        assertEquals(List.of("9001", "9002", id), pushs.stream().map(GetMyPushResponse.Push::getId).collect(Collectors.toList()));
        assertEquals("Flash", pushs.get(2).getHnPush().getTitle());
    }

    @Test
    public void testModeShowsItsNoticeAndPollsTheLatestPush() {
        assertEquals(true, register()[0]);
        servers.push.addPush(token, pushData("Flash"));

        // Turning test mode on posts notification 3, the test notice; no push notification 4
        // exists yet.
        hello.enableTestEnvironment();
        assertTrue(hello.isTestEnvironmentEnabled());
        assertEquals("Mode test", notifications().getNotification(3).extras.getString(Notification.EXTRA_TITLE));
        assertNull(notifications().getNotification(4));

        // Advancing the main looper's clock ten seconds lets a scheduled poll run; the latest push
        // then shows as notification 4 with its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestEnv.waitFor("the polled push", () -> notifications().getNotification(4) != null);
        assertEquals("Flash", notifications().getNotification(4).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushSwitchIsStoredAndOffHidesReceivedPushes() {
        // The push's title and message are passed as extras of a Firebase messaging intent.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Flash").putExtra("message", "Concert ce soir");
        hello.setPushEnabled(false);
        // Dropping the singleton makes the next getInstance read the switch back from storage, so
        // this shows that the switch was saved.
        TestEnv.reset(Hello.class, "instance");
        assertFalse(Hello.getInstance(app()).isPushEnabled());
        Robolectric.buildService(HNPushListenerService.class, push).create().startCommand(0, 1);
        // With pushes off, the listener service posts no notification.
        assertEquals(0, notifications().size());

        Hello.getInstance(app()).setPushEnabled(true);
        assertTrue(Hello.getInstance(app()).isPushEnabled());
        Robolectric.buildService(HNPushListenerService.class, push).create().startCommand(0, 1);
        // With the switch back on, the same intent posts exactly one notification.
        assertEquals(1, notifications().size());
    }
}
