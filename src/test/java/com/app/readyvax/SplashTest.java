/*
 * Checks the start-up path through Splash: registering the device, fetching the versions and
 * downloading each list file, then opening Terms or Main depending on whether IS_ACCEPT_TERMS is
 * set. A later launch downloads a list again only when its last download failed, not just because
 * its file is missing. Offline, Splash moves on only with a readable versions cache. A non-JSON
 * reply to registration or to the versions call ends in the network dialog.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launch through Splash. */
public class SplashTest extends AppTest {

    @Test
    public void firstLaunchRegistersDownloadsAndOpensTerms() throws Exception {
        // A fresh install goes through registration and every download, and lands on Terms because
        // the terms are not yet accepted.
        Activity next = follow(launch(Splash.class));

        assertEquals(TermsActivity.class, next.getClass());
        assertNotNull(server.devices.get(DEVICE_ID));
        for (File list : new File[]{FrontEngine.vaccinesFile, FrontEngine.diseasesFile, FrontEngine.vaccinesBrandsFile,
                FrontEngine.alertsFile, FrontEngine.resourcesFile, FrontEngine.questionsFile})
            assertTrue(list.getName(), list.exists());
        assertFalse(FrontEngine.getInstance().getVaccines().getQuestions().isEmpty());
        assertFalse(FrontEngine.getInstance().getBrands().getProducts().isEmpty());
    }

    @Test
    public void laterLaunchWithUnchangedVersionsDownloadsNothingAndOpensMain() throws Exception {
        follow(launch(Splash.class));
        // The file is deleted after a full first launch to show that the second launch does not
        // download it again while the versions are unchanged.
        FrontEngine.vaccinesFile.delete();
        // Terms are marked accepted so that the second launch goes to Main rather than Terms.
        app().getSharedPreferences("OAUTH_PREF", 0).edit().putBoolean("IS_ACCEPT_TERMS", true).commit();

        assertEquals(MainActivity.class, follow(launch(Splash.class)).getClass());
        assertFalse(FrontEngine.vaccinesFile.exists());
    }

    @Test
    public void aListThatFailsToDownloadIsFetchedOnTheNextLaunch() throws Exception {
        // Only the alerts list fails on the first launch, so only its file is absent afterwards.
        server.garbled.put("GET alerts/list", 200);
        follow(launch(Splash.class));
        assertFalse(FrontEngine.alertsFile.exists());

        server.garbled.clear();
        follow(launch(Splash.class));
        assertTrue(FrontEngine.alertsFile.exists());
    }

    @Test
    public void offlineWithCachedVersionsStillMovesOn() throws Exception {
        // The first online launch leaves registration done and the versions cached, which is
        // enough to pass Splash offline.
        follow(launch(Splash.class));
        goOffline();

        assertEquals(TermsActivity.class, follow(launch(Splash.class)).getClass());
    }

    @Test
    public void offlineWithNothingCachedAsksForTheNetwork() throws Exception {
        goOffline();
        launch(Splash.class);

        waitFor(() -> "Please check your network.".equals(dialogMessage()));
    }

    @Test
    public void offlineWithAnUnreadableVersionCacheAsksForTheNetwork() throws Exception {
        // With regId already true, registration is skipped, so the unreadable versions file is the
        // only thing that can stop Splash.
        prefs().edit().putBoolean("regId", true).commit();
        Files.write(FrontEngine.versionsFile.toPath(), "not a cache".getBytes());
        goOffline();
        launch(Splash.class);

        waitFor(() -> "Please check your network.".equals(dialogMessage()));
    }

    @Test
    public void registrationOrVersionsReplyThatIsNotJsonAsksForTheNetwork() throws Exception {
        // A garbled registration reply must leave regId stored as false, not just unset, because
        // the read defaults to true.
        server.garbled.put("POST alerts/createfcm", 200);
        launch(Splash.class);
        waitFor(() -> "Please check your network.".equals(dialogMessage()));
        assertFalse(prefs().getBoolean("regId", true));

        ShadowDialog.getLatestDialog().dismiss();
        server.garbled.clear();
        // With registration passing again, a garbled versions reply alone still brings up the
        // network dialog.
        server.garbled.put("GET log/list", 200);
        launch(Splash.class);
        waitFor(() -> "Please check your network.".equals(dialogMessage()));
    }
}
