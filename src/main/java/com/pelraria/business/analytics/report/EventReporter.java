/*
 * Merges an event's fields over the common request fields, tags the map with a type and posts it
 * to the report address without waiting for an answer. report builds a generic event entry, and
 * the other reporters in this package call send directly.
 */
package com.pelraria.business.analytics.report;

import com.pelraria.business.ApiConstants;
import com.pelraria.business.app.params.CommonParams;
import com.pelraria.business.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/** Sends statistics to the server's report URL. */
public final class EventReporter {

    public static void report(String eventId, String page, String value, String action) {
        Map<String, String> figures = new HashMap<>();
        figures.put("event_id", eventId);
        figures.put("page", page);
        figures.put("value", value);
        figures.put("action", action);
        send("event", figures);
    }

    static void send(String type, Map<String, String> figures) {
        Map<String, String> params = new HashMap<>(CommonParams.getCommonParams());
        // Order matters: the figures overwrite common fields of the same name, and type is set
        // last so that no figure can replace it.
        params.putAll(figures);
        params.put("type", type);
        // A null callback means the reply and any error are dropped.
        HttpClient.request(ApiConstants.REPORT_URL, params, null);
    }

    private EventReporter() {
    }
}
