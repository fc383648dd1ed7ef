// Stand-in for the AMap services SDK: a forward-geocoding result; only named by the listener's
// signature, as nothing asks for forward geocoding.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
