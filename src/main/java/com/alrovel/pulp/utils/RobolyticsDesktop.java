package com.alrovel.pulp.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.gameplay.analytics.Robolytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts each finished event survey (--enable-survey) form-encoded through libGDX's Net to the
 * server named by the system property {@value #URL_PROPERTY}. Without that property the entry is
 * only logged. The request runs on a Net thread, so the game does not wait for the server.
 */
public class RobolyticsDesktop extends Robolytics {

    public static final String URL_PROPERTY = "robolytics.url";

    @Override
    protected void submit(RobolyticsEntry entry) {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            log.warn("no survey server set (-D{}=<url>), event '{}' not sent", URL_PROPERTY, entry.eventId);
            return;
        }

        Map<String, String> form = new LinkedHashMap<>();
        form.put("version", PulpHeroVersion.VERSION);
        form.put("eventId", entry.eventId);
        // Set only for combat events.
        form.put("formationId", entry.formationId != null ? entry.formationId : "");
        form.put("eventDuration", Integer.toString(entry.eventDuration));
        form.put("numberOfTurns", Integer.toString(entry.numberOfTurns));
        form.put("overallRating", Integer.toString(entry.overallRating));
        form.put("visualsRating", Integer.toString(entry.visualsRating));
        form.put("difficultyRating", Integer.toString(entry.difficultyRating));

        final String eventId = entry.eventId;
        Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                .method(Net.HttpMethods.POST)
                .url(url)
                .formEncodedContent(form)
                .build();

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                log.info("survey of event '{}' sent, server answered {}", eventId, response.getStatus().getStatusCode());
            }

            @Override
            public void failed(Throwable t) {
                log.error("failed to send survey of event '{}'", eventId, t);
            }

            @Override
            public void cancelled() {
                log.warn("survey of event '{}' cancelled", eventId);
            }
        });
    }
}
