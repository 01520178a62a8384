// Stand-in for the legacy AMap search SDK's POI detail: only its type is used (listener parameter).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
