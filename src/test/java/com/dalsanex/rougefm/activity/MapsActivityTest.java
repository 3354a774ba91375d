/*
 * Robolectric tests of the frequency map. Each test opens MapsActivity after the region data is
 * parsed, waits for the map to draw three regions and three pins, then moves a point by location
 * fix, map tap or place search. assertRegion checks the rule shared by all cases: only polygons
 * containing the point get the highlight fill, and only the matching region's pin shows its info
 * window with that region's frequency. Both tests also answer the location permission and read the
 * stored answer back.
 */
package com.dalsanex.rougefm.activity;

import static com.dalsanex.rougefm.TestScreens.answerPermission;
import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.open;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.TestScreens;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.PolyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

/** The frequency map with the app's bundled KML: Genève (105.1 FM), Lausanne (101.8 FM), Fribourg (97.4 FM). */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends TestScreens {

    @Before
    public void setUp() {
        TestScreens.awaitKml(); // the Application's parse ends before the map opens
    }

    private static GoogleMap mapOf(MapsActivity activity) {
        // A one-element array lets the asynchronous callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waiting for three polygons ensures the regions are drawn, not merely that the map object
        // exists.
        TestEnv.waitFor("regions on the map", () -> map[0] != null && map[0].getPolygons().size() == 3);
        assertEquals(3, map[0].getMarkers().size());
        return map[0];
    }

    /** Only the region holding the point is highlighted (the KML's regions do not overlap), and only its pin shows. */
    private static void assertRegion(MapsActivity activity, GoogleMap map, LatLng point, String region, String frequency) {
        int highlight = activity.getResources().getColor(R.color.colorInMaps);
        for (Polygon polygon : map.getPolygons()) {
            // For each polygon, being highlighted must equal containing the point; with geodesic
            // false, PolyUtil tests straight edges. E.g. (46.52, 6.63) lies only in Lausanne's
            // polygon, so only that one may carry colorInMaps.
            assertEquals(PolyUtil.containsLocation(point, polygon.getPoints(), false), polygon.getFillColor() == highlight);
        }
        for (Marker marker : map.getMarkers()) {
            // Only the marker whose title is the region may have its info window open.
            assertEquals(region.equals(marker.getTitle()), marker.isInfoWindowShown());
        }
        // get() throws if no pin is open, so this line also asserts that one is.
        Marker pin = map.getMarkers().stream().filter(Marker::isInfoWindowShown).findFirst().get();
        assertEquals(frequency, ((TextView) pin.getInfoWindowView().findViewById(R.id.info_window_map_subtitle)).getText().toString());
    }

    /** The map asks for GPS, stores the answer, and the user's location highlights its region and pin. */
    @Test
    public void userLocationHighlightsItsRegionOnceGpsIsAllowed() {
        MapsActivity activity = open(new Intent(app(), MapsActivity.class));
        GoogleMap map = mapOf(activity);
        // The shadow grant comes before the answer so the permission state matches what the
        // callback is told.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] asked = answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // answerPermission returns the requested permissions; the map must have asked for fine
        // location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertTrue(prefs().getBoolean("preference_gps", false));
        // the map was ready before the answer: the grant turns on its location layer and button
        assertTrue(map.isMyLocationEnabled());
        assertNotNull(map.getOnMyLocationButtonClickListener());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.52);
        here.setLongitude(6.63);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, and idling then runs the
        // resulting callbacks before the check.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertRegion(activity, map, new LatLng(46.52, 6.63), "Lausanne", "101.8 FM");
    }

    /** A tap or a searched place moves the highlight; a point outside every region clears it; a refusal is stored. */
    @Test
    public void tapAndSearchedPlaceMoveTheHighlight() {
        MapsActivity activity = open(new Intent(app(), MapsActivity.class));
        // Refuses before the map is ready; taps and search must still work with no location.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertFalse(prefs().getBoolean("preference_gps", true));
        GoogleMap map = mapOf(activity);

        LatLng geneve = new LatLng(46.20, 6.14);
        // Calls the registered click listener directly, as a tap on the map would.
        map.getOnMapClickListener().onMapClick(geneve);
        assertRegion(activity, map, geneve, "Genève", "105.1 FM");

        PlaceAutocompleteFragment search = (PlaceAutocompleteFragment) activity.getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        Address fribourg = new Address(Locale.FRANCE);
        fribourg.setLatitude(46.80);
        fribourg.setLongitude(7.16);
        // The shadow geocoder returns this single address whatever text is searched.
        shadowOf(search.getGeocoder()).setFromLocation(Collections.singletonList(fribourg));
        EditText field = (EditText) search.getView();
        field.setText("Fribourg");
        // Submitting with the search action starts the geocoder lookup, whose result arrives
        // asynchronously, hence the wait below.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.waitFor("searched region", () -> map.getMarkers().stream()
                .anyMatch(m -> m.getTitle().equals("Fribourg") && m.isInfoWindowShown()));
        assertRegion(activity, map, new LatLng(46.80, 7.16), "Fribourg", "97.4 FM");

        // A point outside every region must leave no polygon highlighted and no pin open.
        map.getOnMapClickListener().onMapClick(new LatLng(45.0, 5.0));
        int highlight = activity.getResources().getColor(R.color.colorInMaps);
        assertTrue(map.getPolygons().stream().noneMatch(p -> p.getFillColor() == highlight));
        assertTrue(map.getMarkers().stream().noneMatch(Marker::isInfoWindowShown));
    }
}
