/*
 * Turns a latitude and longitude into at most maxResults Android Address records through the
 * platform Geocoder. The locale is built from a language code, and an I/O failure is logged and
 * returned as null.
 */
package com.garmetec.vilib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through android.location.Geocoder, in the language asked for.
 */
public class Vgeocoder {
    private final static String TAG = "Vgeocoder";
    private Context cxt;

    public Vgeocoder(Context context) {
        cxt = context;
    }

    // Returns null when the geocoder service is not reachable.
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults, String language) {
        try {
            // A new Geocoder is built on every call, so each request uses the language passed to
            // it. The Locale is built from the language string alone, with no country.
            return new Geocoder(cxt, new Locale(language)).getFromLocation(latitude, longitude, maxResults);
        } catch (IOException e) {
            Log.e(TAG, "getFromLocation: " + e.getMessage());
            return null;
        }
    }
}
