/*
 * Robolectric tests of AppActivity's wiring. They check the start-up messages and the dispatch of
 * a script message, a launch deep link turned into host and path, and the lifecycle forwarded to
 * AppController and its IAP part. Results are read from the messages, log entries and service
 * unbindings the activity leaves behind.
 */
package net.elrelia.blockquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;

import com.android.vending.billing.IInAppBillingService;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startReportsForegroundAndDispatchesScriptMessages() throws Exception {
        Script.start();
        // Start-up sends exactly these two messages, in this order.
        assertEquals(Arrays.asList("enterForeground {}", "userState {\"notifications\": {\"allowed\": true}}"),
                Script.received());

        Script.send("BranchFeedback", "{\"action\":\"open\"}");
        // BranchFeedback comes back as branchFeedback with the same JSON, right after the two
        // start-up messages.
        assertEquals("branchFeedback {\"action\":\"open\"}", Script.received().get(2));
    }

    @Test
    public void deepLinkSendsHostAndPath() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("blockquest://invite/level/3?from=mail"));
        Robolectric.buildActivity(AppActivity.class, intent).setup();
        // Only host and path are sent, so the query is dropped. org.json escapes each slash in the
        // path as \/.
        assertTrue(Script.received().contains("deepLink {\"host\":\"invite\",\"path\":\"\\/level\\/3\"}"));
    }

    @Test
    public void lifecycleReachesAppControllerAndIAP() {
        // A connected billing service, so that destroying the activity unbinds it.
        Binder binder = new Binder();
        // A local billing service is attached to the binder and registered for the Play Store's
        // billing component, so the IAP's bind connects and leaves a connection to unbind.
        IInAppBillingService service = () -> binder;
        binder.attachInterface(service, IInAppBillingService.DESCRIPTOR);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), binder);

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.pause().resume();
        // Setup and the resume after pause each send enterForeground, giving two.
        assertEquals(2, Script.received().stream().filter(m -> m.startsWith("enterForeground")).count());

        // A result with the IAP request code must reach IabHelper's handleActivityResult, which
        // its log shows.
        shadowOf(controller.get()).callOnActivityResult(IAP.RC_REQUEST, 0, new Intent());
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.startsWith("handleActivityResult(")));

        controller.pause().stop().destroy();
        // Destroying the activity must unbind exactly the one billing connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
