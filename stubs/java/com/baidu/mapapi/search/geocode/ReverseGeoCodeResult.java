// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the app's listener takes one; no search makes it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
