/*
 * Tests the frequency KML rules in the Utils singleton against a small KML written over
 * rouge_frequences.kml in the app's files directory. Before each test, the file is written and
 * parsed; after it, the file is deleted and parsed again, so later tests in the process see the
 * bundled KML. awaitKml waits out parsing that runs off the calling thread, so the two calls
 * bracket every parse. The tests cover pin-to-region pairing, the balloon CDATA, the thread a
 * callback runs on, and the point-to-frequency lookup.
 */
package com.dalsanex.rougefm.utils;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.awaitKml;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.object.Kml;
import com.dalsanex.rougefm.ws.response.MapInformations;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The frequency KML rules: parse, pin / region pairing, frequency lookup. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    // Regions "Nord" and "Sud"; pins described by a region (one by none); the last folder is not used.
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml><Document><name>t</name>\n"
            + "<Style id=\"pin\"><BalloonStyle><text><![CDATA[<h3>$[name]</h3>]]></text></BalloonStyle></Style>\n"
            + "<Folder><name>Régions</name>\n"
            + region("Nord", "6.0,46.0,0\n7.0,46.0,0\n7.0,47.0,0\n6.0,47.0,0\n6.0,46.0,0\n")
            + region("Sud", "6.0,45.0,0\n7.0,45.0,0\n7.0,46.0,0\n6.0,45.0,0\n")
            + "</Folder>\n<Folder><name>Émetteurs</name>\n"
            + pin(" 99.9 FM ", "Sud", "6.5,45.2,0") + pin("88.8 FM", "Nord", "6.4,46.6,0") + pin("77.7 FM", "Ailleurs", "8.0,47.0,0")
            + "</Folder>\n<Folder><name>Légende</name>\n" + pin("Studio", "Nord", "6.1,46.1,0")
            + "</Folder>\n</Document></kml>\n";
    /**
     * Overwritten before each test and deleted after it.
     */
    private File file;

    /**
     * Builds a region Placemark whose polygon ring lists one lon,lat,alt point per line, as in
     * KML.
     */
    private static String region(String name, String coordinates) {
        return "<Placemark><name>" + name + "</name><Polygon><outerBoundaryIs><LinearRing><tessellate>1</tessellate>"
                + "<coordinates>\n" + coordinates + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>\n";
    }

    /**
     * Builds a pin whose description names its region; the pairing matches that text to a region
     * name.
     */
    private static String pin(String name, String region, String coordinates) {
        return "<Placemark><name>" + name + "</name><description>" + region + "</description><Point><coordinates>"
                + coordinates + "</coordinates></Point></Placemark>\n";
    }

    @BeforeClass
    public static void startServers() {
        TestEnv.servers();
    }

    @Before
    public void parseTestKml() throws Exception {
        file = new File(app().getFilesDir(), "rouge_frequences.kml");
        // Lets any parse already running finish before the file is replaced under it.
        awaitKml();
        Files.write(file.toPath(), KML.getBytes(StandardCharsets.UTF_8));
        Utils.getInstance().parseFile(app());
        awaitKml();
    }

    /** Back to the bundled KML for the tests that follow in this process. */
    @After
    public void parseBundledKml() {
        // With the file gone, the parse below goes back to the bundled KML.
        file.delete();
        Utils.getInstance().parseFile(app());
        awaitKml();
    }

    @Test
    public void kmlParsePairsEachPinWithItsRegionAndDropsTheRest() {
        List<MapInformations> found = new ArrayList<>();
        Utils.MapInformationsCallback callback = found::addAll;
        Utils.getInstance().getMapInformations(app(), callback);
        // Two pairs remain: the pin naming "Ailleurs" has no region, and the "Studio" pin lies in
        // the last folder, which is not read.
        assertEquals(2, found.size());
        // Results follow pin order: " 99.9 FM " (Sud) first, then "88.8 FM" (Nord).
        MapInformations nord = found.get(1);
        assertEquals("Nord", nord.getFmPins().getTitle());
        assertEquals("88.8 FM", nord.getFmPins().getSubTitle());
        // KML lists longitude first, so "6.4,46.6,0" becomes LatLng(46.6, 6.4).
        assertEquals(new LatLng(46.6, 6.4), nord.getFmPins().getPosition());
        assertEquals("Nord", nord.getFmPolygons().getTitle());
        assertEquals(5, nord.getFmPolygons().getPosition().size());
        // The third ring point "7.0,47.0,0" maps to LatLng(47.0, 7.0); Nord's closing point
        // repeats the first, giving 5 points, while Sud has 4.
        assertEquals(new LatLng(47.0, 7.0), nord.getFmPolygons().getPosition().get(2));
        assertEquals("Sud", found.get(0).getFmPolygons().getTitle());
        assertEquals(4, found.get(0).getFmPolygons().getPosition().size());
    }

    /** A style's balloon template, which map exports write as CDATA, is read with the rest. */
    @Test
    public void balloonTextIsReadFromItsCdata() throws Exception {
        // Parses the KML string directly with Simple XML, without Utils or the file.
        Kml kml = new Persister().read(Kml.class, KML);
        assertEquals("<h3>$[name]</h3>", kml.getDocument().getStyle().get(0).getBalloonStyle().getText().getCdataSection());
    }

    /** A callback given while the first parse runs is called once it ends, on the main thread. */
    @Test
    public void callbackGivenDuringTheParseRunsOnTheMainThread() throws Exception {
        // A fresh instance through the private constructor has parsed nothing yet, so the callback
        // is given while its first parse runs.
        Constructor<Utils> fresh = Utils.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Utils utils = fresh.newInstance();
        List<Thread> called = new ArrayList<>();
        Utils.MapInformationsCallback callback = found -> called.add(Thread.currentThread());
        utils.getMapInformations(app(), callback);
        TestEnv.waitFor("the callback", () -> !called.isEmpty());
        // One call only, on the main looper's thread, even though the parse itself ran elsewhere.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), called);
    }

    @Test
    public void frequencyLookupGivesTheRegionsFrequencyOrTheNoFrequencyText() {
        Utils utils = Utils.getInstance();
        // Point (45.2, 6.5) lies in Sud's triangle, and the pin name " 99.9 FM " comes back
        // trimmed.
        assertEquals("99.9 FM", utils.returnFrequence(app(), 45.2, 6.5));
        // Point (46.6, 6.4) lies in Nord's square, which spans latitudes 46 to 47 and longitudes 6
        // to 7.
        assertEquals("88.8 FM", utils.returnFrequence(app(), 46.6, 6.4));
        // Point (48.0, 2.3) lies in no region, so the fixed no-frequency text is returned.
        assertEquals("Aucune fréquence disponible ici", utils.returnFrequence(app(), 48.0, 2.3));
    }
}
