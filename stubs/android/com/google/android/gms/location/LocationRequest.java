// Stand-in for Google Play services' LocationRequest (play-services-location): the wanted rate and
// distance. The FusedLocationProviderClient stand-in delivers every fix, so they are not kept.
package com.google.android.gms.location;

public final class LocationRequest {

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }
}
