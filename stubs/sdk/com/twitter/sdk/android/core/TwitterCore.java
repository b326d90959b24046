// Stand-in for the Twitter Kit's entry point, which cannot run here: it keeps one API client for
// each session, so a session's statuses outlive the call that posted them.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();
    private final Map<TwitterSession, TwitterApiClient> apiClients = new HashMap<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        TwitterApiClient apiClient = apiClients.get(session);
        if (apiClient == null) {
            apiClient = new TwitterApiClient();
            apiClients.put(session, apiClient);
        }
        return apiClient;
    }
}
