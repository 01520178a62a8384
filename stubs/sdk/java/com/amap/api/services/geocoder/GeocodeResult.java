// Stand-in for the legacy AMap search SDK's forward-geocoding result: only its type is used (listener parameter).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
