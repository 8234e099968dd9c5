/**
 * Stand-in for the Baidu search SDK's SuggestionSearch, answering from the places table
 * (com.norsator.stubs.Places): the names containing the typed text, those of the given city
 * first, at most 10. The answer reaches the listener later, on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.norsator.stubs.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private static final int MAX = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search, as the SDK's destroy() does: an answer still on its way is dropped. */
    public void destroy() {
        listener = null;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>();
        List<SuggestionResult.SuggestionInfo> elsewhere = new ArrayList<>();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (!keyword.isEmpty()) {
            for (Places.Place p : Places.all()) {
                if (p.name.contains(keyword)) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = p.name;
                    info.city = p.city;
                    (Places.sameCity(p.city, option.city) ? inCity : elsewhere).add(info);
                }
            }
        }
        inCity.addAll(elsewhere);
        final SuggestionResult result = new SuggestionResult(
                inCity.isEmpty() ? null : inCity.subList(0, Math.min(MAX, inCity.size())));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }
}
