// Stand-in for the legacy AMap search SDK's bus route result: only its type is used (listener parameter).
package com.amap.api.services.route;

public class BusRouteResult {
}
