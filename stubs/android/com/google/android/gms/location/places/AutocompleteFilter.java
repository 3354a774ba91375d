// Stand-in for the legacy Google Places API's AutocompleteFilter (play-services-places): the type and
// country a search is limited to. The PlaceAutocompleteFragment stand-in takes no filter.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }

    public static final class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
