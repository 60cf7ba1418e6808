package net.elrelia.blockquest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The script side in tests: sends script messages through the bridge, reads those sent back. */
final class Script {
    private Script() {
    }

    static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void send(String name, String params) throws Exception {
        AndroidNDKHelper.dispatch(name, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message sent to script so far in this test, as "name params". */
    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
            if (item.msg.startsWith("to script: ")) messages.add(item.msg.substring("to script: ".length()));
        }
        return messages;
    }
}
