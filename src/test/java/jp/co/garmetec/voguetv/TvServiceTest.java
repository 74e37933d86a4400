/*
 * Robolectric tests of TvService through its AIDL interface, with Box.onAir replaying the on-air
 * text. bind() creates a new service on each call, so a second bind() shows what outlives one
 * instance, such as the last channel and the first-boot flag. Lists are read after a type-1 scan
 * is saved, either directly in scanned() or from Scan, which stops and saves on the result as the
 * scan screen does. Live records the channels a tuning starts and the events it reports.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import box.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TvService as the app binds it, on the tuner stand-in replaying the on-air file below. In channel
 * list order: 2048, then 1024 with its sub-channels 1025 and 1026 (one one-seg group), 101 and 55.
 */
@RunWith(RobolectricTestRunner.class)
public class TvServiceTest {
    /**
     * The tests read the third field as frequency, the fourth as service id, the fifth as what
     * getChannelInfo kind 1 matches, the sixth as remote key and the tenth as the parent. Apart
     * from id, fifth field and name, 1026 differs from 1025 only by -1 in the eleventh field, and
     * only 1026 stays in the EPG list. The event rows leave Beta news and Gamma quiz on now and
     * Beta drama later.
     */
    private static final String AIR =
            "service|1|473143|2048|100|1|Alpha|Alpha TS|2400|0|1|28.0|1|\n"
            + "service|1|479143|1024|110|2|Beta|Beta TS|1432|0|2|30.5|2|Caption text\n"
            + "service|1|485143|101|120|3|Gamma|Gamma TS|1464|0|3|22.0|1|\n"
            + "service|1|479143|1025|130|0|Beta 2|Beta TS|1432|1024|2|30.5|1|\n"
            + "service|1|479143|1026|140|0|Beta 3|Beta TS|1432|1024|-1|30.5|1|\n"
            + "service|1|491143|55|150|4|Delta|Delta TS|0|0|4|12.0|1|\n"
            + "event|1024|1|-30|60|0|Beta news|Today's news|Anchor: A. Tester\n"
            + "event|1024|2|30|60|3|Beta drama|Episode 2|\n"
            + "event|101|7|-10|30|5|Gamma quiz|Quiz show|\n";

    private static ITvService bind() throws IOException {
        // create() runs onCreate before the binder is taken.
        TvService service = Robolectric.buildService(TvService.class).create().get();
        return ITvService.Stub.asInterface(service.onBind(new Intent()));
    }

    private static ITvService onAir(String text) throws Exception {
        Box.onAir(text);
        return bind();
    }

    private static ITvService scanned() throws Exception {
        ITvService tv = onAir(AIR);
        // No callback is registered, so the save is called here; every row in AIR is type 1.
        tv.startChannelScan(1);
        tv.saveChannelScan(1);
        return tv;
    }

    private static List<Integer> ids(TvChannelInfo[] channels) {
        List<Integer> ids = new ArrayList<>();
        for (TvChannelInfo channel : channels) ids.add(channel.getServiceId());
        return ids;
    }

    private static int id(TvChannelInfo channel) {
        return channel.getServiceId();
    }

    private static class Scan extends ITvChannelScanCallback.Stub {
        final List<Integer> progress = new ArrayList<>();
        final List<Integer> detected = new ArrayList<>();
        int results;
        ITvService tv;

        @Override public void onTvChannelScanStatus(int percent, int freq, int count, int lock, double cn, int power) {
            progress.add(percent);
        }
        @Override public void onTvChannelScanDetect(TvChannelInfo info) {
            detected.add(info.getServiceId());
        }
        @Override public void onTvChannelScanResult(int result) throws RemoteException {
            // As TvScanActivity does on the result: stop, then save.
            results++;
            // This save is what getChannelList and getFirstBoot read afterwards in the scan test.
            tv.stopChannelScan();
            tv.saveChannelScan(1);
        }
        @Override public void onTvChannelScanClose() { }
    }

    private static class Live extends ITvLiveCallback.Stub {
        final List<TvChannelInfo> started = new ArrayList<>();
        final List<TvEventInfo> events = new ArrayList<>();

        @Override public void onStartLive(TvChannelInfo info) { started.add(info); }
        @Override public void onUpdateEpg(TvEventInfo info) { events.add(info); }
        @Override public void onUpdateLogo() { }
        @Override public void onAudioCount(int mode, int num, int index) { }
        @Override public void onCaptionCount(int num, int index) { }
        @Override public void onCaption(TvCaptionInfo info) { }
        @Override public void onBcasError(int type, int code, int payment, int normal, String message) { }
        @Override public void onSignalStatus(int type, int sid, int status) { }
        @Override public void onSignalLevel(int type, int sid, int cn, int fps) { }
        @Override public void onEmergencyFlag(int flag) { }
        @Override public void onStartScan(int type) { }
        @Override public void onFullSegChange(int oneseg) { }
        @Override public void OnStationChange(int freq, int sid, int reason) { }
    }

    @Test
    public void channelScanFillsTheChannelList() throws Exception {
        ITvService tv = onAir(AIR);
        assertEquals(0, tv.getFirstBoot());

        Scan scan = new Scan();
        scan.tv = tv;
        tv.registerTvChannelScanCallback(scan);
        tv.startChannelScan(1);

        assertEquals(100, (int) scan.progress.get(scan.progress.size() - 1));
        // Detected ids are sorted because their report order is not asserted.
        List<Integer> detected = new ArrayList<>(scan.detected);
        detected.sort(null);
        assertEquals(Arrays.asList(55, 101, 1024, 1025, 1026, 2048), detected);
        assertEquals(1, scan.results);
        // Sub-channels follow their parent: 1025 and 1026 come before 101, unlike in the on-air
        // text.
        assertEquals(Arrays.asList(2048, 1024, 1025, 1026, 101, 55), ids(tv.getChannelList()));
        // The flag goes from 0 to 1 once the result callback has saved.
        assertEquals(1, tv.getFirstBoot());
    }

    @Test
    public void liveTuningIsReportedAndKeptAsTheLastChannel() throws Exception {
        ITvService tv = scanned();
        Live live = new Live();
        tv.registerLiveCallback(live);

        // 485143 and 101 are Gamma's frequency and service id.
        assertEquals(0, tv.startLive(485143, 101, 0));

        assertEquals(101, id(live.started.get(0)));
        assertEquals("Gamma quiz", live.events.get(0).getTitle());
        // A fresh service still reports 101, so the last channel outlives the instance that tuned
        // it.
        assertEquals(101, id(bind().getLastChannel()));
    }

    @Test
    public void eventScanFillsTheGuide() throws Exception {
        ITvService tv = scanned();

        tv.startEventScan(1);

        TvEventInfo[] events = tv.getEventList(1, 1024);
        // Only 1024's two events come back, in on-air order.
        assertEquals(2, events.length);
        assertEquals("Beta news", events[0].getTitle());
        assertEquals("Beta drama", events[1].getTitle());
        assertEquals("Beta news", tv.getCurrentEventInfo(1, 1024).getTitle());
    }

    @Test
    public void getChannelInfoMatchesEachKind() throws Exception {
        ITvService tv = scanned();

        // Kind 0 matches the service id, with frequency -1 matching any; 473143 is Alpha's
        // frequency, so Gamma fails it. Kind 1 matches the fifth field, 120, and kind 2 the remote
        // key, 4.
        assertEquals(101, id(tv.getChannelInfo(0, -1, 101)));
        assertNull(tv.getChannelInfo(0, 473143, 101));
        assertEquals(101, id(tv.getChannelInfo(1, 0, 120)));
        assertEquals(55, id(tv.getChannelInfo(2, 0, 4)));
        // Kind 3 crosses a one-seg group: the parent gives its first sub-channel and a sub-channel
        // gives its parent; no group, or kind 4, gives null.
        assertEquals(1025, id(tv.getChannelInfo(3, 0, 1024)));
        assertEquals(1024, id(tv.getChannelInfo(3, 0, 1026)));
        assertNull(tv.getChannelInfo(3, 0, 101));
        assertNull(tv.getChannelInfo(4, 0, 101));
    }

    @Test
    public void nextAndPrevChannelWrapAndStepOverOneSegGroups() throws Exception {
        ITvService tv = scanned();
        TvChannelInfo alpha = tv.getChannelInfo(0, -1, 2048);
        TvChannelInfo beta = tv.getChannelInfo(0, -1, 1024);
        TvChannelInfo gamma = tv.getChannelInfo(0, -1, 101);
        TvChannelInfo delta = tv.getChannelInfo(0, -1, 55);

        // Without skipping, next and prev step into the group, Beta to 1025 and Gamma back to
        // 1026, and both ends wrap.
        assertEquals(1025, id(tv.nextChannelInfo(beta, false)));
        assertEquals(2048, id(tv.nextChannelInfo(delta, false)));
        assertEquals(55, id(tv.prevChannelInfo(alpha, false)));
        assertEquals(1026, id(tv.prevChannelInfo(gamma, false)));

        // With skipping, the group counts as one: Beta's next is Gamma, and Gamma's prev is the
        // parent 1024.
        assertEquals(101, id(tv.nextChannelInfo(beta, true)));
        assertEquals(1024, id(tv.prevChannelInfo(gamma, true)));
        assertEquals(55, id(tv.prevChannelInfo(alpha, true)));
    }

    @Test
    public void epgChannelListKeepsMainChannelsAndUnaffiliatedSubChannels() throws Exception {
        ITvService tv = scanned();

        // 1025 drops out; 1026 keeps its place.
        assertEquals(Arrays.asList(2048, 1024, 1026, 101, 55), ids(tv.getEpgChannelList(1, 0)));
    }

    @Test
    public void productionModeAndScanTypeClearWhatTheyClear() throws Exception {
        ITvService tv = scanned();
        tv.SetEmergencyChannel(1, 101);

        // Setting the current scan type keeps the emergency channel; a new type resets it to 2048.
        tv.setScanType(1);
        assertEquals(101, id(tv.GetEmergencyChannel()));
        tv.setScanType(2);
        assertEquals(2, tv.getScanType());
        assertEquals(2048, id(tv.GetEmergencyChannel()));

        // Writing the current production mode leaves first boot at 2 for a new service; a changed
        // mode leaves 0.
        tv.setProductionMode(tv.getProductionMode());
        assertEquals(2, bind().getFirstBoot());
        tv.setProductionMode(1 - tv.getProductionMode());
        assertEquals(0, bind().getFirstBoot());
    }

    @Test
    public void emergencyChannelDefaultsByAreaType() throws Exception {
        // Before a scan there is no channel to fall back on.
        assertNull(onAir(AIR).GetEmergencyChannel());

        ITvService tv = scanned();
        // A second database on the same files directory changes the service's answer without
        // rebinding, so the type is read on each call.
        TvEnvDatabase env = new TvEnvDatabase(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
        // The default type gives 1024; types 2 and 3 below give 101 and 55.
        assertEquals(1024, id(tv.GetEmergencyChannel()));
        env.setIntParam("emergency_channel_type", 2);
        assertEquals(101, id(tv.GetEmergencyChannel()));
        env.setIntParam("emergency_channel_type", 3);
        assertEquals(55, id(tv.GetEmergencyChannel()));
        // 999 is no listed channel, so the answer falls back to 2048.
        tv.SetEmergencyChannel(3, 999);
        assertEquals(2048, id(tv.GetEmergencyChannel()));
    }
}
