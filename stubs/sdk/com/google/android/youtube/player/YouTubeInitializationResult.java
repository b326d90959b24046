// Stand-in for the YouTube Android Player API's initialization error, which cannot run here: the
// stand-in player always initializes, so no reason is ever given.
package com.google.android.youtube.player;

/**
 * This stub has no constants, unlike the real enum, which lists failure reasons such as
 * SERVICE_MISSING.
 */
public enum YouTubeInitializationResult {
}
