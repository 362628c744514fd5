package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengApplicationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> umengLog() {
        return ShadowLog.getLogsForTag("UMConfigure").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void constructorPreInitsWithLoggingOn() {
        new UmengApplication(activity, activity, "key", "channel");
        assertEquals(List.of("preInit appkey=key channel=channel"), umengLog());
    }

    @Test
    public void initFollowsPreInitOnUiThreadWhenCalledFromAnotherThread() throws Exception {
        Thread engine = new Thread(() -> new UmengApplication(activity, activity, "key", "channel").initSDK());
        engine.start();
        engine.join();
        // Nothing is logged once the thread ends, so both calls wait as posted work on the main
        // looper.
        assertEquals(List.of(), umengLog());
        // Running the queued work logs preInit, then init, with deviceType 1, the phone value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("preInit appkey=key channel=channel", "init appkey=key channel=channel deviceType=1"), umengLog());
    }
}
