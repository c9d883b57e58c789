package com.cylevel.francesmember.booking;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's geocoding backend (Google Play services, which is not here): the
 * reverse lookup of any position gives the addresses a test put in {@link #addresses}.
 */
@Implements(Geocoder.class)
public class GeocoderBackend {
    static final List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
