// Stand-in for the Twitter Kit's API client, which cannot run here: it holds the session's
// statuses service.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final StatusesService statusesService = new StatusesService();

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
