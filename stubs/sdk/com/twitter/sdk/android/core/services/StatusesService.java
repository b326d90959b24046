// Stand-in for the Twitter Kit's statuses service, which cannot reach Twitter here: update() posts
// the status to this session's own timeline and, as Twitter does, refuses a status the timeline
// already holds.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class StatusesService {

    private static long lastTweetId = 0;
    private final List<Tweet> timeline = new ArrayList<>();

    /**
     * Only status is used: the reply id, coordinates, place and mediaIds are ignored, whereas the
     * real service sends them to Twitter.
     */
    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, Callback<Tweet> callback) {
        for (Tweet posted : timeline) {
            if (posted.text.equals(status)) {
                callback.failure(new TwitterException("Status is a duplicate."));
                return;
            }
        }
        Tweet tweet = new Tweet(++lastTweetId, status);
        timeline.add(tweet);
        callback.success(new Result<>(tweet));
    }
}
