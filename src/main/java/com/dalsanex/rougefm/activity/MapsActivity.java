/*
 * Shows regions and their pins on a Google map and highlights the region that contains a chosen
 * point. Once the map is ready it loads data through Utils and adds one marker and one polygon per
 * entry, so mMarkers and mPolygons stay index-aligned. The point comes from a map tap, an
 * autocomplete place, the my-location button or fused location updates, and each source passes it
 * to detectPolygonAtLocation. Location updates run between onStart and onStop only when
 * fine-location permission is granted and the GPS preference is true; the permission result writes
 * that preference. The highlighted polygon is tracked in currentPolygon and changed by removing
 * polygons and re-adding them with the other colours.
 */
package com.dalsanex.rougefm.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.utils.Utils;
import com.dalsanex.rougefm.ws.response.MapInformations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapsActivity extends BaseActivity implements
		OnMapReadyCallback,
		GoogleMap.InfoWindowAdapter {

	private static final int BUFFER_SIZE = 1024 * 8;

	private com.google.android.gms.maps.GoogleMap mMap;
	/**
	 * Polygons in load order; entry i pairs with marker i in mMarkers, and every recolouring
	 * re-inserts its replacement at the same index to keep that pairing.
	 */
	private ArrayList<Polygon> mPolygons = new ArrayList<>();
	private ArrayList<com.google.android.gms.maps.model.Marker> mMarkers = new ArrayList<>();
	/**
	 * The polygon drawn with highlight colours, or null when none is; when set it is always an
	 * element of mPolygons.
	 */
	private Polygon currentPolygon = null;
	private PlaceAutocompleteFragment autocompleteFragment;
	private Utils utils = Utils.getInstance();
	private com.google.android.gms.location.FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback mCallback;
	private SharedPreferences prefs;
	/**
	 * Last fused location fix; null until the first update, in which case load-time highlighting
	 * and the my-location button do nothing.
	 */
	private LatLng currentPosition;
	/**
	 * Set after an autocomplete selection; while true, location updates stop moving the highlight
	 * away from the chosen place, and the my-location button clears it.
	 */
	private boolean hasPlaceSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady is called back later, so mMap stays null until then.
		mapFragment.getMapAsync(this);

		mFusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Clearing the menu and returning false means this screen shows no options menu, even if
		// the base class added items.
		menu.clear();
		return false;
	}

	/**
	 * Manipulates the mMap once available.
	 * This callback is triggered when the mMap is ready to be used.
	 */
	@Override
	public void onMapReady(final com.google.android.gms.maps.GoogleMap googleMap) {
		mMap = googleMap;

		// Initial camera centre, used with zoom 8.5 further down.
		LatLng geneve = new LatLng(46.4888781, 6.484988);


		AutocompleteFilter filter = new AutocompleteFilter.Builder()
				.setTypeFilter(1005)
				.setCountry("CH")
				.build();

		// Logs the tapped pin's title; returning false keeps the map's default handling, which
		// opens the info window and centres on the marker.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", marker.getTitle());
				FManager.Companion.getInstance().sendEvent("frequences_pin", params);

				return false;
			}
		});
		autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager()
				.findFragmentById(R.id.place_autocomplete_fragment);
		autocompleteFragment.setHint(getString(R.string.research_adress));

		// A chosen place holds off location-driven highlighting, then moves the camera to the
		// place and highlights its region without the region analytics event.
		autocompleteFragment.setOnPlaceSelectedListener(new com.google.android.gms.location.places.ui.PlaceSelectionListener() {
			@Override
			public void onPlaceSelected(com.google.android.gms.location.places.Place place) {
				hasPlaceSelected = true;
				FManager.Companion.getInstance().sendEvent("frequences_search_result", null);
				detectPolygonAtLocation(place.getLatLng(), true);
			}

			@Override
			public void onError(Status status) {
				Log.d("error", status.getStatusMessage());
			}
		});

		// This activity supplies the whole info-window view through getInfoWindow.
		googleMap.setInfoWindowAdapter(this);
		try {
			// Markers and polygons are only created when this callback fires; the camera move and
			// listeners below do not wait for it.
			utils.getMapInformations(getApplicationContext(), new Utils.MapInformationsCallback() {
				@Override
				public void onParseMapInformationsFinished(ArrayList<MapInformations> mapsInformations) {

					com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_rougefm);
					boolean isInPolygon = false;
					for (MapInformations mapInformations : mapsInformations) {
						mMarkers
								.add(
										mMap
												.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
														.position(mapInformations.getFmPins().getPosition())
														.icon(icon)
														.title(mapInformations.getFmPins().getTitle())
														.snippet(mapInformations.getFmPins().getSubTitle())));
						// The flag is threaded through the pass: only the first polygon
						// containing currentPosition at load time is highlighted and becomes
						// currentPolygon.
						isInPolygon = addPolygon(mapInformations.getFmPolygons(), isInPolygon);
					}
				}
			});
			mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(geneve, 8.5f));
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					// Taps highlight the region without first moving to the tap point, and they
					// log the region event.
					detectPolygonAtLocation(latLng, false, true);
				}
			});

			mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					// Clearing the search text and the flag hands the highlight back to location
					// updates; returning true replaces the default recentring with
					// detectPolygonAtLocation, which does nothing while currentPosition is null.
					autocompleteFragment.setText("");
					hasPlaceSelected = false;
					detectPolygonAtLocation(currentPosition, true);
					return true;
				}
			});
			// Only the location layer depends on permission and the GPS preference. Returning here
			// keeps the click listeners already set; a later grant turns the layer on.
			if(androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
					.PERMISSION_GRANTED ||
					!prefs.getBoolean(getString(R.string.preference_gps), false)) {
				return;
			}

			mMap.setMyLocationEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, which matches the single permission requested with
		// code 1 from onStart and startLocationRequest.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Granting sets the GPS preference to true, so onStart and startLocationRequest pass
			// their preference check from then on.
			prefs
					.edit()
					.putBoolean(getString(R.string.preference_gps), true)
					.commit();
			// The map may not be ready yet; in that case onMapReady enables the layer itself when
			// it reads the stored preference.
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
			}
			startLocationRequest();
		} else {
			// Denial sets the preference to false, which keeps the location layer off in
			// onMapReady and blocks startLocationRequest.
			prefs
					.edit()
					.putBoolean(getString(R.string.preference_gps), false)
					.commit();
			// permission denied, boo! Disable the
			// functionality that depends on this permission.
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FManager.Companion.getInstance().sendView(this, "frequences", MapsActivity.class.getName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// prefs is assigned on every start; onMapReady, startLocationRequest and the permission
		// callback all read it.
		prefs = getSharedPreferences("ch.rougemusic", MODE_PRIVATE);
		// Without permission, a request is made and updates wait for onRequestPermissionsResult.
		if(androidx.core.content.ContextCompat
				.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
				.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					1);
			return;
		}
		if(!prefs.getBoolean(getString(R.string.preference_gps), false)) {
			return;
		}
		startLocationRequest();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops updates while the activity is not started; onStart registers the same callback
		// again.
		if(mCallback != null && mFusedLocationClient != null) {
			mFusedLocationClient.removeLocationUpdates(mCallback);
		}
	}

	public void startLocationRequest() {
		if(androidx.core.content.ContextCompat
				.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
				.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					1);
			return;
		}
		if(!prefs.getBoolean(getString(R.string.preference_gps), false)) {
			return;
		}
		// The callback is created once and reused across start and stop cycles, so
		// removeLocationUpdates in onStop removes exactly what was registered.
		if(mCallback == null) {
			mCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					super.onLocationResult(locationResult);
					if(locationResult != null && locationResult.getLastLocation() != null) {
						currentPosition = new LatLng(locationResult.getLastLocation().getLatitude(),
								locationResult.getLastLocation().getLongitude());
						// A selected place keeps its highlight; currentPosition is still refreshed
						// so the my-location button uses the latest fix.
						if(!hasPlaceSelected) {
							detectPolygonAtLocation(currentPosition, false);
						}
					}
				}
			};
		}
		// Asks for updates about once a minute (60000 ms) and only after at least 1000 m of
		// movement; they arrive on the main looper, so the callback can touch the map directly.
		LocationRequest lr = new LocationRequest();
		lr.setInterval(60000L);
		lr.setSmallestDisplacement(1000.0F);
		mFusedLocationClient.requestLocationUpdates(lr,
				mCallback,
				getMainLooper());

	}

	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
		// A new view is inflated for each marker; the snippet is trimmed before display.
		View v = getLayoutInflater().inflate(R.layout.info_window_map, null);

		TextView title = (TextView) v.findViewById(R.id.info_window_map_title);
		TextView subtitle = (TextView) v.findViewById(R.id.info_window_map_subtitle);
		title.setText(marker.getTitle());
		subtitle.setText(marker.getSnippet().trim());
		return v;
	}

	@Override
	public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
		// Not consulted, because getInfoWindow always returns a view that replaces the whole
		// window.
		return null;
	}

	/**
	 * Draws one region and returns whether a containing region has been highlighted so far in this
	 * pass. The first polygon that contains currentPosition gets the highlight colours and becomes
	 * currentPolygon; every other polygon, including later containing ones, gets the plain
	 * colours. Example: isInPolygon false with currentPosition inside returns true, so a second
	 * overlapping region stays plain.
	 */
	private boolean addPolygon(Utils.FMPolygon fmPolygon, boolean isInPolygon) {
		if(currentPosition != null && com.google.maps.android.PolyUtil.containsLocation(currentPosition, fmPolygon.getPosition(), false) && !isInPolygon) {
			currentPolygon = mMap.addPolygon(new PolygonOptions()
					.addAll(fmPolygon.getPosition())
					.geodesic(true)
					.fillColor(getResources().getColor(R.color.colorInMaps))
					.strokeColor(getResources().getColor(R.color.colorAccent))
					.strokeWidth(6.f));
			mPolygons.add(currentPolygon);
			isInPolygon = true;
		} else {
			Polygon polygon = mMap.addPolygon(new PolygonOptions()
					.addAll(fmPolygon.getPosition())
					.geodesic(true)
					.fillColor(getResources().getColor(R.color.colorMaps))
					.strokeColor(getResources().getColor(R.color.notInMaps))
					.strokeWidth(6.f));
			mPolygons.add(polygon);
		}
		return isInPolygon;
	}
	/**
	 * Same search, but without the region analytics event.
	 */
	private void detectPolygonAtLocation(LatLng latLng, Boolean moveToLatLng) {
		detectPolygonAtLocation(latLng, moveToLatLng, false);
	}
	/**
	 * Finds the first polygon in mPolygons that contains latLng and makes it the highlighted one.
	 * To recolour a polygon, the code removes it from the map and the list and adds a new one with
	 * the other colours at the same index, so marker i still pairs with polygon i. A point outside
	 * every region clears the highlight, and a null point does nothing.
	 */
	private void detectPolygonAtLocation(LatLng latLng, Boolean moveToLatLng, Boolean withAnalytics) {
		if(latLng != null) {
			// When a different region is found, the bounds animation further down supersedes this
			// move.
			if(moveToLatLng) {
				mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
			}
			boolean hasFond = false;
			// The list is modified inside the loop, so the loop always breaks right after
			for(final Polygon polygon : mPolygons) {
				if(com.google.maps.android.PolyUtil.containsLocation(latLng,
						polygon.getPoints(),
						false)) {
					hasFond = true;
					// Already highlighted, so only its info window is reopened.
					if(polygon == currentPolygon) {
						com.google.android.gms.maps.model.Marker marker = mMarkers.get(mPolygons.indexOf
								(polygon));
						marker.showInfoWindow();

						if(withAnalytics) {

							HashMap<String, String> params = new HashMap<String, String>();
							params.put("name", marker.getTitle());
							FManager.Companion.getInstance().sendEvent("frequences_map_region", params);
						}
					} else {
						// Redraws the previous highlight in plain colours at its old index.
						if(currentPolygon != null) {
							List<LatLng> latLngs = currentPolygon.getPoints();
							currentPolygon.remove();
							int position = mPolygons.indexOf(currentPolygon);
							mPolygons.remove(currentPolygon);
							Polygon _polygon = mMap.addPolygon(new PolygonOptions()
									.addAll(latLngs)
									.geodesic(true)
									.fillColor(getResources().getColor(R.color.colorMaps))
									.strokeColor(getResources().getColor(R.color.notInMaps))
									.strokeWidth(6.f));
							mPolygons.add(position, _polygon);
						}
						List<LatLng> latLngs = polygon.getPoints();
						polygon.remove();
						int position = mPolygons.indexOf(polygon);
						mPolygons.remove(polygon);
						Polygon _polygon = mMap.addPolygon(new PolygonOptions()
								.addAll(latLngs)
								.geodesic(true)
								.fillColor(getResources().getColor(R.color.colorInMaps))
								.strokeColor(getResources().getColor(R.color.colorAccent))
								.strokeWidth(6.f));
						mPolygons.add(position, _polygon);
						currentPolygon = _polygon;
						com.google.android.gms.maps.model.Marker marker = mMarkers.get(position);
						marker.showInfoWindow();

						// Fits the camera to the region's points, with the horizontal_map
						// dimension as padding.
						final LatLngBounds.Builder builder = com.google.android.gms.maps.model.LatLngBounds.builder();
						for(LatLng point : latLngs) {
							builder.include(point);
						}
						mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.horizontal_map)));

						if(withAnalytics) {

							HashMap<String, String> params = new HashMap<String, String>();
							params.put("name", marker.getTitle());
							FManager.Companion.getInstance().sendEvent("frequences_map_region", params);
						}
					}
					break;
				}
			}
			// Point outside every region: hide the old marker's window, redraw the old highlight
			// plain and clear currentPolygon.
			if(!hasFond && currentPolygon != null) {
				List<LatLng> latLngs = currentPolygon.getPoints();
				currentPolygon.remove();
				int position = mPolygons.indexOf(currentPolygon);
				mMarkers.get(position).hideInfoWindow();
				mPolygons.remove(currentPolygon);
				Polygon _polygon = mMap.addPolygon(new PolygonOptions()
						.addAll(latLngs)
						.geodesic(true)
						.fillColor(getResources().getColor(R.color.colorMaps))
						.strokeColor(getResources().getColor(R.color.notInMaps))
						.strokeWidth(6.f));
				mPolygons.add(position, _polygon);
				currentPolygon = null;
			}
		}
	}
}
