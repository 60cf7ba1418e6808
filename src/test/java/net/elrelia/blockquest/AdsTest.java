/*
 * Robolectric tests that drive the banner, interstitial and rewarded ads through script messages
 * and check the messages sent back. Each test starts AppActivity through Script, and adMessages
 * drops the two start-up messages. Full-screen ads are expected to report loaded, shown and
 * closed, then load again by themselves. The last test installs fresh ad objects with an empty ad
 * unit id so that loads fail, then checks the retry delays on the main looper's clock.
 */
package net.elrelia.blockquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String LOAD = "{\"method\":\"Load\"}";
    private static final String SHOW = "{\"method\":\"Show\"}";

    private static List<String> adMessages() {
        List<String> messages = Script.received();
        // Assumes start-up sends exactly two messages (enterForeground and userState, as
        // AppActivityTest checks) before any ad message.
        return messages.subList(2, messages.size());
    }

    @Test
    public void bannerLoadsAndShowsOnTheActivity() throws Exception {
        Activity activity = Script.start();
        Script.send("BannerAds", LOAD);
        Script.send("BannerAds", SHOW);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Because addContentView appends the banner, it must be the content frame's last child.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        // The load result only shows in the listener's log, since the banner sends nothing back to
        // script.
        assertTrue(ShadowLog.getLogsForTag("bannerAds").stream().anyMatch(l -> l.msg.equals("The ad was loaded.")));
    }

    /** Load, then Show: loaded, shown, closed (with the reward, where there is one), reloaded. */
    private static void assertLoadShowCloseReload(String message, String adsType) throws Exception {
        Script.start();
        Script.send(message, LOAD);
        Script.send(message, SHOW);
        // The leading space matches the "name params" form that Script.received returns.
        String result = " {\"adsType\":\"" + adsType + "\",\"success\":true}";
        assertEquals(Arrays.asList("adsLoaded" + result, "adsShown" + result, "adsClosed" + result, "adsLoaded" + result),
                adMessages());
    }

    @Test
    public void interstitialLoadsShowsClosesAndReloads() throws Exception {
        assertLoadShowCloseReload("InterstitialAds", "interstitial");
    }

    @Test
    public void rewardedVideoClosesWithTheRewardEarned() throws Exception {
        assertLoadShowCloseReload("RewardedVideoAds", "rewardedVideo");
    }

    @Test
    public void rewardedVideoThatFailsToShowClosesUnsuccessfullyAndReloads() throws Exception {
        // The activity is finished before Show. The rewarded ad still reports adsShown true, but
        // adsClosed carries false, and it then reloads.
        Script.start().finish();
        Script.send("RewardedVideoAds", LOAD);
        Script.send("RewardedVideoAds", SHOW);
        String result = " {\"adsType\":\"rewardedVideo\",\"success\":";
        assertEquals(Arrays.asList("adsLoaded" + result + "true}", "adsShown" + result + "true}",
                "adsClosed" + result + "false}", "adsLoaded" + result + "true}"), adMessages());
    }

    @Test
    public void showWithNothingLoadedStartsALoad() throws Exception {
        Script.start();
        // With nothing loaded, Show answers adsShown false at once and then starts a load, whose
        // success follows.
        Script.send("InterstitialAds", SHOW);
        assertEquals(Arrays.asList(
                "adsShown {\"adsType\":\"interstitial\",\"success\":false}",
                "adsLoaded {\"adsType\":\"interstitial\",\"success\":true}"), adMessages());
    }

    @Test
    public void failedLoadsRetryAfterTheirIntervalAndIgnoreLoadsMeanwhile() throws Exception {
        Activity activity = Script.start();
        AppController appController = AppController.getInstance();
        InterstitialAds interstitialAds = new InterstitialAds(activity);
        RewardedAds rewardedAds = new RewardedAds(activity);
        appController.setInterstitialAds(interstitialAds);
        appController.setRewardedVideoAds(rewardedAds);
        // An empty ad unit id makes both first loads fail. The real ids are set before the next
        // Loads, so the later retries can succeed.
        interstitialAds.setAdUnitId("");
        rewardedAds.setAdUnitId("");

        Script.send("InterstitialAds", LOAD);
        Script.send("RewardedVideoAds", LOAD);
        interstitialAds.setAdUnitId("interstitial-unit");
        rewardedAds.setAdUnitId("rewarded-unit");
        // These Loads arrive while the failed loads wait to retry, and they must send nothing.
        Script.send("InterstitialAds", LOAD);
        Script.send("RewardedVideoAds", LOAD);
        assertTrue(adMessages().isEmpty());

        // After 30 seconds only the rewarded retry has succeeded. The interstitial needs 29 more
        // seconds with no new message, and succeeds only when the total reaches 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("adsLoaded {\"adsType\":\"rewardedVideo\",\"success\":true}"), adMessages());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, adMessages().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("adsLoaded {\"adsType\":\"interstitial\",\"success\":true}", adMessages().get(1));
    }
}
