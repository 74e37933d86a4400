/*
 * Exercises VIapi under Robolectric. Each call is checked by the value it returns, the Android
 * state it reads, or the broadcasts and root commands it causes. Tests that touch the box build it
 * through onBox, which also empties the command log. They then call su() after each group of calls
 * and compare the exact commands logged since the previous check. Tests that need board data call
 * Box.onAir with a pipe-separated text before the VIapi is built. broadcasts() filters everything
 * sent through the shadowed Application by action. Checks that depend on timing sleep in real time
 * and then run the main looper.
 */
package com.garmetec.vilib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import box.Box;

@RunWith(RobolectricTestRunner.class)
public class VIapiTest {
    /**
     * setup() takes the activity through create, start and resume, so VIapi gets a live Activity
     * context. JUnit builds a new test instance, and so a new activity, for every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * It looks through every broadcast the Application has recorded since the test began, so
     * counts include sends from earlier steps of the same test.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    /**
     * Only onBox sets this field. Tests that build a VIapi directly leave it null and must not
     * call su().
     */
    private Box box;

    /** A VIapi on a box whose host reads the su log; the su lines of the constructor are dropped. */
    private VIapi onBox() throws Exception {
        box = new Box();
        VIapi api = new VIapi(activity);
        su();
        return api;
    }

    /** The su command lines logged since the last call. */
    private List<String> su() {
        // This needs onBox to have run first, because box is otherwise null.
        box.settle();
        return box.takeSuLines();
    }

    /**
     * Wraps one LTE cell strength with the given RSRP in a SignalStrength, which the telephony
     * shadow then hands to VIapi. For example, lte(-95) is read back as a strength of -95.
     */
    private static SignalStrength lte(int rsrp) {
        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setCqi(7).build();
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(lte)).build();
    }

    @Test
    public void deviceInfoComesFromSystemPropertiesAndBuildDisplay() {
        VIapi api = new VIapi(activity);
        // Once gsm.sn1 is set it takes priority over ro.serialno, so the same call that gave
        // VG0002 now gives VG0001.
        ShadowSystemProperties.override("ro.serialno", "VG0002");
        assertEquals("VG0002", api.getSystemSerialNumber());
        ShadowSystemProperties.override("gsm.sn1", "VG0001");
        assertEquals("VG0001", api.getSystemSerialNumber());

        // Build.DISPLAY is static and final, so it is replaced by reflection. VG_V1.2.34 is
        // expected to split into the part before _V and the version with its dots removed, 1234.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "VG_V1.2.34");
        assertEquals(Arrays.asList("VG", "1234"), api.getFirmwareVersion());
        // Off the box there is no /data/garmetec.
        assertFalse(api.getSupportedHw());
    }

    @Test
    public void dtvTunerRunsThroughTheBoardLibrary() throws Exception {
        Box.onAir("emergency|1|1\n");
        VIapi api = onBox();

        assertEquals(1, api.getDTVhw());
        assertEquals(0, api.setDTVoperation(true));
        assertEquals(0, api.setDTVtune(0, 479143, 0));
        assertEquals(0, api.setDTVtune(1, "BS03/TS1"));
        assertEquals(0f, api.getDTVcn(), 0);
        assertEquals(0, api.getDTVber(), 0);
        assertEquals(0, api.getDTVbuflevel());
        // The year is compared with the clock at test time, so the check holds in any year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), api.getDTVtotyear());
        assertEquals(1, api.getDTVemg());
        api.setDTVlna(true);
        api.setDTVhw(true);
        // The init, the tunes and the readings log nothing through su. These two lines come from
        // setDTVlna(true), which writes 1 to GPIO 34, and setDTVhw(true), which runs powerup.sh,
        // in call order.
        assertEquals(Arrays.asList("-c echo 1 > /sys/class/gpio/gpio34/value", "-c powerup.sh"), su());
        assertEquals(0, api.setDTVoperation(false));
        // The flag drops a second after the file was read.
        Thread.sleep(1100);
        assertEquals(0, api.getDTVemg());
        Box.onAir("");
    }

    @Test
    public void setDTVoperationPowerCyclesTheTunerTwiceWhenItsInitFails() throws Exception {
        Box.onAir("dtvinit|-3\n");
        VIapi api = onBox();

        // The init's own code, -3, is returned unchanged. The log shows the power-down and
        // power-up pair run twice.
        assertEquals(-3, api.setDTVoperation(true));
        assertEquals(Arrays.asList("-c powerdwn.sh", "-c powerup.sh", "-c powerdwn.sh", "-c powerup.sh"), su());
        // A tune reports a failed init as -1; by internal name it tunes only what matches.
        assertEquals(-1, api.setDTVtune(0, 479143, 0));
        assertEquals(-1, api.setDTVtune(0, "479143 KHz"));
        assertEquals(0, api.setDTVtune(0, "TCH14"));
        Box.onAir("");
    }

    @Test
    public void getDTVchlistBuildsTerrestrialChannelsFromTheirFrequencyAndASatelliteTable() {
        VIapi api = new VIapi(activity);

        // Type 0 gives 62 terrestrial channels. Index 12 holds TCH13, whose internal name is its
        // frequency, 473143, followed by a space and KHz.
        ArrayList<Vchdata> terrestrial = api.getDTVchlist(0);
        assertEquals(62, terrestrial.size());
        Vchdata ch13 = terrestrial.get(12);
        assertEquals("TCH13", ch13.getServicename());
        assertEquals(473143, ch13.getFrequency());
        assertEquals("473143 KHz", ch13.getInternalname());

        // Type 2 gives 40 satellite entries, running from BS01/TS0 with tsid 16400 to ND24/TS0 at
        // 12731.
        ArrayList<Vchdata> satellite = api.getDTVchlist(2);
        assertEquals(40, satellite.size());
        assertEquals("BS01/TS0", satellite.get(0).getInternalname());
        assertEquals(16400, satellite.get(0).getTsid());
        assertEquals("ND24/TS0", satellite.get(39).getInternalname());
        assertEquals(12731, satellite.get(39).getFrequency());
    }

    @Test
    public void lteWifiAndBluetoothThroughAndroidsServicesAndSu() throws Exception {
        VIapi api = onBox();
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // With the network type at LTE, the RSRP set below is reported as the strength and a level
        // of 3 is expected.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSignalStrength(lte(-95));
        assertTrue(api.getLTEnetwork());
        assertEquals(-95, api.getLTEsignalstrength());
        assertEquals(3, api.getLTEsignallevel());
        api.setLTEhw(true);
        api.setLTEdata(true);

        WifiManager wm = activity.getSystemService(WifiManager.class);
        // With Wi-Fi disabled, both readings are 0. The level then follows the RSSI in the
        // connection info even though Wi-Fi stays disabled, and -50 gives 9.
        wm.setWifiEnabled(false);
        assertEquals(0, api.getWifienabled());
        assertEquals(0, api.getWifisignallevel());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);
        assertEquals(9, api.getWifisignallevel());
        api.setWifidata(true);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each MAC octet is read as hex into one int: 0A is 10, 1B is 27, and so on up to 5F at
        // 95.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("0A:1B:2C:3D:4E:5F");
        assertEquals(1, api.getBTenabled());
        assertArrayEquals(new int[] {10, 27, 44, 61, 78, 95}, api.getBTmacaddr());
        api.setBTdata(false);
        api.setWifiBThw(false);

        // In call order: setLTEhw runs powerup.sh. setLTEdata removes both mns markers, creates
        // mns1 with mode 666 and enables data. The Wi-Fi and Bluetooth data switches go through
        // svc. setWifiBThw(false) writes 0 to GPIO 32. None of the getters log anything.
        assertEquals(Arrays.asList("-c powerup.sh", "-c rm /data/garmetec/mns0", "-c rm /data/garmetec/mns1",
                "-c touch /data/garmetec/mns1", "-c chmod 666 /data/garmetec/mns1", "-c svc data enable",
                "-c svc wifi enable", "-c svc bluetooth disable", "-c echo 0 > /sys/class/gpio/gpio32/value"), su());
    }

    @Test
    public void lteReadingsResetOffLteAndBluetoothClassChangeRestartsBluetoothOnlyWhileOn() throws Exception {
        VIapi api = onBox();
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSignalStrength(lte(-95));
        // Switching to UMTS makes both LTE readings -999, even though a new LTE strength is set
        // afterwards.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(tm).setSignalStrength(lte(-90));
        assertEquals(-999, api.getLTEsignalstrength());
        assertEquals(-999, api.getLTEsignallevel());

        // No firmware digest reads as class 0, so class 1 and 2 are copied in.
        assertEquals(0, api.getBTclass());
        api.setBTclass(1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // getBTclass logs the first md5sum line. Each setBTclass runs md5sum before its cp. Only
        // the second one, made after the adapter is enabled, restarts Bluetooth with a disable
        // followed by an enable.
        api.setBTclass(2);
        assertEquals(Arrays.asList("-c md5sum /data/garmetec/BCM4359C0.hcd", "-c md5sum /data/garmetec/BCM4359C0.hcd",
                "-c cp /data/garmetec/BCM4359C0_CL1.hcd /data/garmetec/BCM4359C0.hcd",
                "-c md5sum /data/garmetec/BCM4359C0.hcd",
                "-c cp /data/garmetec/BCM4359C0_CL2.hcd /data/garmetec/BCM4359C0.hcd",
                "-c svc bluetooth disable", "-c svc bluetooth enable"), su());
    }

    @Test
    public void setLANstaticipChecksEachFieldBeforeItBroadcasts() {
        VIapi api = new VIapi(activity);

        // These are rejected in turn: an octet of 300, a prefix of 0, a gateway that is not an
        // address, and a list of only two fields. None of them broadcasts.
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.300", "24", "", "", ""))));
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "0", "", "", ""))));
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "24", "gateway", "", ""))));
        assertFalse(api.setLANstaticip(new ArrayList<>(Arrays.asList("192.168.1.20", "24"))));
        assertTrue(broadcasts("custom.action.network").isEmpty());

        // Five fields with an empty dns2 are accepted and sent to a single package as string
        // extras, with the prefix kept as text.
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
    public void displayAndSoundSettingsGoThroughSuAndTheAudioService() throws Exception {
        VIapi api = onBox();

        // Turning the screen off sends power key 26 through su, and the box then reports the
        // screen as off.
        api.setScreenOutput(false);
        assertEquals(Collections.singletonList("-c input keyevent 26"), su());
        assertFalse(box.isScreenOn());
        api.setScreenRotation(1);
        api.set4KStillMode(1);
        api.setSystemMode(1);
        api.setBackgroundBlank(true);
        api.setPIPsize(1);
        // containsAll ignores order and extra lines, so these calls may log more than the six
        // commands listed.
        assertTrue(su().containsAll(Arrays.asList("-c settings put system user_rotation 1",
                "-c touch /data/garmetec/uhdstill1", "-c echo interactive > /sys/devices/system/cpu/cpu3/cpufreq/scaling_governor",
                "-c echo 500000000 > /sys/class/devfreq/dmc/min_freq", "-c touch /data/garmetec/bbl",
                "-c touch /data/garmetec/pip50")));

        assertTrue(api.setVolumelevel(2, 0));
        assertFalse(api.setVolumelevel(3, 1));
    }

    @Test
    public void displayRulesScreenKeyOnlyOnChangeRotationRangeAndTvModeOnlyWithoutHdmi() throws Exception {
        VIapi api = onBox();

        // The screen is already on, so setScreenOutput(true) sends no key. Rotations 4 and -1 fall
        // outside the accepted range and log nothing either.
        api.setScreenOutput(true);
        api.setScreenRotation(4);
        api.setScreenRotation(-1);
        assertTrue(su().isEmpty());

        // Off the box there is no HDMI state node: -1, and the TV mode is neither read nor sent.
        assertEquals(-1, api.getHDMIPortStatus());
        assertEquals(-1, api.getTVMode());
        assertEquals(-1, api.setTVMode(0));
        assertTrue(broadcasts("custom.action.tvmode").isEmpty());
    }

    @Test
    public void watchdogModesAreKeptInMarkerFilesThroughSu() throws Exception {
        VIapi api = onBox();

        // Each marker write removes every marker of its group and then creates the chosen one with
        // mode 666. Mode 2 therefore leaves wd2, and the second group leaves wd11.
        api.setWatchdogmode(2);
        assertEquals(Arrays.asList("-c rm /data/garmetec/wd0", "-c rm /data/garmetec/wd1", "-c rm /data/garmetec/wd2",
                "-c touch /data/garmetec/wd2", "-c chmod 666 /data/garmetec/wd2",
                "-c rm /data/garmetec/wd10", "-c rm /data/garmetec/wd11",
                "-c touch /data/garmetec/wd11", "-c chmod 666 /data/garmetec/wd11"), su());
        // The used-marker wd11 is written once per instance; the toggle and unknown modes store nothing.
        api.setWatchdogmode(0);
        // Index 3 comes after the three rm lines for wd0 to wd2, so it is the touch of the new
        // marker.
        assertEquals("-c touch /data/garmetec/wd0", su().get(3));
        api.setWatchdogtoggle();
        api.setWatchdogmode(3);
        assertTrue(su().isEmpty());
        // No marker is readable off the box: mode 0.
        assertEquals(0, api.getWatchdogmode());
    }

    @Test
    public void cecReportsTheFirmwareFoundAtStart() {
        VIapi api = new VIapi(activity);

        assertTrue(api.getCECstatus());
        assertEquals(1, api.getCECfwver());
        assertEquals(0, api.getCECpa());
        // The CEC setters only run here to show they do not throw. Nothing they do is checked.
        api.setCECmode(true);
        api.setCECstandby(0, 4);
        api.setCECotp(0, 4);
    }

    @Test
    public void lanReadsTheActiveLinkAndSwitchesToDhcp() throws Exception {
        VIapi api = new VIapi(activity);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.10.5"), 24));
        // A route with no destination prefix is a default route, so its gateway is what
        // getLANstaticip reports.
        link.addRoute(new RouteInfo((IpPrefix) null, InetAddress.getByName("192.168.10.1"), null));
        link.setDnsServers(Collections.singletonList(InetAddress.getByName("192.168.10.1")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);

        // With a single DNS server, the second DNS slot is an empty string.
        assertEquals(Arrays.asList("192.168.10.5", "24", "192.168.10.1", "192.168.10.1", ""), api.getLANstaticip());
        // With three DNS servers (often so with IPv6) the first two fill the slots.
        link.setDnsServers(Arrays.asList(InetAddress.getByName("192.168.10.1"), InetAddress.getByName("8.8.8.8"),
                InetAddress.getByName("fd00::53")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        assertEquals(Arrays.asList("192.168.10.5", "24", "192.168.10.1", "192.168.10.1", "8.8.8.8"), api.getLANstaticip());
        // A static mask that is not whole octets keeps its prefix.
        LinkAddress prefix25 = ReflectionHelpers.callStaticMethod(EthernetUtil.class, "newLinkAddress",
                ClassParameter.from(String.class, "192.168.10.5"), ClassParameter.from(String.class, EthernetUtil.getMask(25)));
        assertEquals(25, prefix25.getPrefixLength());
        // The default address list is fixed and does not follow the link set above.
        assertEquals(Arrays.asList("192.168.1.128", "24", "192.168.1.1", "8.8.8.8", "8.8.4.4"), api.getLANdefaultip());
        // Off the box the Ethernet configuration cannot be read, which reads as STATIC.
        assertEquals("STATIC", api.getLANmode());

        // The DHCP broadcast carries only the mode extra, whereas the static one carries six
        // extras.
        api.setLANdynamicip();
        Intent sent = broadcasts("custom.action.network").get(0);
        assertEquals("com.garmetec.vogueinternal", sent.getPackage());
        assertEquals("dhcp", sent.getStringExtra("mode"));
        assertEquals(1, sent.getExtras().size());
    }

    @Test
    public void getFromLocationAsksAndroidsGeocoder() {
        VIapi api = new VIapi(activity);

        // Robolectric's geocoder knows no address: an empty answer, not the null of an unreachable one.
        assertEquals(Collections.emptyList(), api.getFromLocation(35.68, 139.76, 1, "ja"));
    }

    @Test
    public void rootCommandRebootAndShutdownGoToSu() throws Exception {
        VIapi api = onBox();

        // The su stand-in prints nothing.
        assertEquals("", api.sendRootCommand("ls /data/garmetec"));
        api.setSystemReboot();
        api.setShutdown();
        // Reboot goes through am start with the REBOOT action and shutdown through svc power. Each
        // is its own su line after the root command.
        assertEquals(Arrays.asList("-c ls /data/garmetec", "-c am start -a android.intent.action.REBOOT",
                "-c svc power shutdown"), su());
        // What a command prints comes back line by line.
        assertEquals("one\ntwo\n", ReflectionHelpers.callInstanceMethod(api, "do_exec",
                ClassParameter.from(String.class, "printf one\\ntwo\\n")));
    }

    @Test
    public void libServiceBroadcastsWhileTheEmergencyFlagIsUpUntilUnregistered() throws Exception {
        Box.onAir("emergency|1\n");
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
        // startCommand(0, 1) passes no flags and a start id of 1, and runs onStartCommand with the
        // intent the library built.
        LibService service = Robolectric.buildService(LibService.class, started).create().startCommand(0, 1).get();

        // The real sleep gives the service time to send. idle then runs the main looper, so the
        // queued broadcasts reach the receiver.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received[0] > 0);
        // Restarted by the system after its process was killed, the service is given no intent.
        service.onStartCommand(null, 0, 2);

        // After unregistering, a short wait lets any send already under way finish. The count
        // taken then must not grow over the next 200 ms.
        api.unregDTVEmgrcv(receiver);
        Thread.sleep(100);
        int sent = broadcasts(VIapi.VI_EWS_BROADCAST_ACTION).size();
        Thread.sleep(200);
        assertEquals(sent, broadcasts(VIapi.VI_EWS_BROADCAST_ACTION).size());
        Box.onAir("");
    }
}
