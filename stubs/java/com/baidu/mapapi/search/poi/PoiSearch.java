/**
 * Stand-in for the Baidu search SDK's PoiSearch, answering from the places table
 * (com.norsator.stubs.Places). A place matches a keyword when its name or address contains it or
 * its type is it. City search: matching places of that city, in the table's order; nearby search:
 * matching places within the radius of the point, nearest first. 10 a page, pages from 0. The
 * answer reaches the listener later, on the main thread, as the real service answers.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.norsator.stubs.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search, as the SDK's destroy() does: an answer still on its way is dropped. */
    public void destroy() {
        listener = null;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<Places.Place> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if (Places.sameCity(p.city, option.city) && matches(p, option.keyword)) {
                found.add(p);
            }
        }
        answer(found, 0);
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final LatLng center = option.location;
        List<Places.Place> found = new ArrayList<>();
        if (center != null) {
            for (Places.Place p : Places.all()) {
                if (matches(p, option.keyword)
                        && Places.distance(center.latitude, center.longitude, p.lat, p.lng) <= option.radius) {
                    found.add(p);
                }
            }
            Collections.sort(found, new Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    return Double.compare(Places.distance(center.latitude, center.longitude, a.lat, a.lng),
                            Places.distance(center.latitude, center.longitude, b.lat, b.lng));
                }
            });
        }
        answer(found, option.pageNum);
        return true;
    }

    private static boolean matches(Places.Place p, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        keyword = keyword.trim();
        return p.name.contains(keyword) || p.address.contains(keyword) || p.type.equals(keyword);
    }

    private void answer(List<Places.Place> found, int pageNum) {
        List<PoiInfo> page = null;
        int from = pageNum * PAGE_CAPACITY;
        if (pageNum >= 0 && from < found.size()) {
            page = new ArrayList<>();
            for (Places.Place p : found.subList(from, Math.min(from + PAGE_CAPACITY, found.size()))) {
                PoiInfo info = new PoiInfo();
                info.name = p.name;
                info.address = p.address;
                info.location = new LatLng(p.lat, p.lng);
                page.add(info);
            }
        }
        final PoiResult result = new PoiResult(page);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }
}
