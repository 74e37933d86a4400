package com.garmetec.vilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VIapiTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    private static void onAir(String text) throws IOException {
        try (FileWriter writer = new FileWriter(System.getenv("VOGUE_AIR"))) {
            writer.write(text);
        }
    }

    @Test
    public void setLANstaticipChecksEachFieldBeforeItBroadcasts() {
        VIapi api = new VIapi(activity);

        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.300", "24", "", "", ""))));
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "0", "", "", ""))));
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "24", "gateway", "", ""))));
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "24"))));
        assertTrue(broadcasts("custom.action.network").isEmpty());

        assertTrue(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "24", "192.168.1.1", "8.8.8.8", ""))));
        List<Intent> sent = broadcasts("custom.action.network");
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("com.garmetec.vogueinternal", intent.getPackage());
        assertEquals("static", intent.getStringExtra("mode"));
        assertEquals("192.168.1.20", intent.getStringExtra("ipaddr"));
        assertEquals("24", intent.getStringExtra("prefix"));
        assertEquals("192.168.1.1", intent.getStringExtra("gateway"));
        assertEquals("8.8.8.8", intent.getStringExtra("dns1"));
        assertEquals("", intent.getStringExtra("dns2"));
    }

    @Test
    public void libServiceBroadcastsWhileTheEmergencyFlagIsUpUntilUnregistered() throws Exception {
        onAir("emergency|1\n");
        VIapi api = new VIapi(activity);
        final int[] received = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        };

        api.regDTVEmgrcv(receiver, 20);
        // The host's part: start the service the library asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LibService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LibService.class, started).create().startCommand(0, 1);

        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received[0] > 0);

        api.unregDTVEmgrcv(receiver);
        Thread.sleep(100);
        int sent = broadcasts(VIapi.VI_EWS_BROADCAST_ACTION).size();
        Thread.sleep(200);
        assertEquals(sent, broadcasts(VIapi.VI_EWS_BROADCAST_ACTION).size());
        onAir("");
    }
}
