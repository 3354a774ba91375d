// Stand-in for the legacy Google Places API's PlaceAutocompleteFragment (play-services-places): a
// framework fragment whose view is a search field. When the user submits the typed address (IME
// action or enter), the fragment's android.location.Geocoder looks it up (under Robolectric, the
// list set with shadowOf(getGeocoder()).setFromLocation answers); the first result with coordinates
// goes to onPlaceSelected, on the main thread, and no result or a geocoder error goes to onError.
// Needs API 33+ (the listener form of getFromLocationName).
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {

    /** Status code of a lookup that failed or found nothing. */
    private static final int STATUS_ERROR = 13;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Geocoder geocoder;
    private EditText searchField;
    private CharSequence hint;
    private CharSequence text;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (geocoder == null) {
            geocoder = new Geocoder(inflater.getContext().getApplicationContext());
        }
        searchField = new EditText(inflater.getContext());
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setHint(hint);
        if (text != null) {
            searchField.setText(text);
        }
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The enter key comes as a down and an up event: search once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(v.getText().toString().trim());
                }
                return true;
            }
        });
        return searchField;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchField = null;
    }

    /**
     * Stand-in only: the Geocoder that answers the searches, made with the view. Robolectric's
     * ShadowGeocoder keeps its results per instance: shadowOf(getGeocoder()).setFromLocation(list).
     */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchField != null) {
            searchField.setHint(hint);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (searchField != null) {
            searchField.setText(text);
        }
    }

    private void search(String query) {
        if (query.isEmpty() || geocoder == null) {
            return;
        }
        geocoder.getFromLocationName(query, 5, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                for (Address address : addresses) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPlaceSelected(new Place() {
                                    @Override
                                    public LatLng getLatLng() {
                                        return latLng;
                                    }
                                });
                            }
                        });
                        return;
                    }
                }
                deliverError(new Status(STATUS_ERROR, "No place found for \"" + query + "\""));
            }

            @Override
            public void onError(String errorMessage) {
                deliverError(new Status(STATUS_ERROR, errorMessage));
            }
        });
    }

    private void deliverError(final Status status) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onError(status);
            }
        });
    }

    /** Runs the delivery on the main thread, if a listener is set by then. */
    private void deliver(final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    delivery.run();
                }
            }
        });
    }
}
