/*
 * Checks that Vhechima's v-sample and server modes issue the expected su command lines in the
 * expected order, and that switching the Wi-Fi hotspot on and off logs exactly one error. The Box
 * records every su line. The test drives each mode, settles the box and then compares the whole
 * recorded list at once, so a reordered, missing or extra command fails it.
 */
package com.garmetec.vilib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import box.Box;

@RunWith(RobolectricTestRunner.class)
public class VhechimaTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void vsampleAndServerRunThroughTheirCommandsAndHotspotFailuresAreLogged() throws Exception {
        Box box = new Box();
        Vhechima hechima = new Vhechima(activity);

        // hecvs.sh, the box's script (its stand-in here), finds the v-sample device: the start is confirmed.
        assertEquals(1, hechima.vsMode(true));
        assertEquals(1, hechima.vsMode(false));
        assertEquals(1, hechima.serverMode(true, true));
        // The pause lets the backgrounded node start reach the recording before the stop's pkill
        // lines, which the expected list relies on.
        box.waitSeconds(0.5);  // the node server's su is not waited for
        assertEquals(1, hechima.serverMode(false, false));
        hechima.logDelete();
        // Settling lets logDelete's commands finish before the recorded lines are taken.
        box.settle();
        String nginx = "-c nginx -p /data/garmetec/nginx -c /etc/nginx/nginx.conf";
        String access = "-c rm /data/garmetec/nginx/logs/access.log";
        String error = "-c rm /data/garmetec/nginx/logs/error.log";
        // In order: vsMode(true) kills vsample and runs hecvs.sh; vsMode(false) only kills;
        // serverMode(true, true) kills node and nginx, removes both logs, then starts nginx and
        // node; serverMode(false, false) kills both; logDelete kills nginx, removes the logs and
        // starts nginx again.
        assertEquals(Arrays.asList("-c pkill -9 vsample", "hecvs.sh", "-c pkill -9 vsample",
                "-c pkill -9 node", "-c pkill -9 nginx", access, error, nginx, "-c node /etc/node/hechima/app.js > /dev/null 2>&1 &",
                "-c pkill -9 node", "-c pkill -9 nginx",
                "-c pkill -9 nginx", access, error, nginx), box.takeSuLines());

        // Off the box the tethering callback proxy cannot be built: logged. Stopping reaches the tethering service.
        hechima.setWifihotspot(true);
        hechima.setWifihotspot(false);
        List<String> errors = new ArrayList<>();
        // Only ERROR entries under the Vhechima tag are kept, so other logging from setWifihotspot
        // cannot change the result; a single message shows that only the switch-on call failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Vhechima")) {
            if (item.type == android.util.Log.ERROR) errors.add(item.msg);
        }
        assertEquals(Arrays.asList("Open hotspot failed"), errors);
    }
}
