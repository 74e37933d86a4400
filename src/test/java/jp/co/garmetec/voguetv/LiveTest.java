/*
 * Drives live TV from key presses down to the tuner. Each test starts TvService on an on-air file,
 * scans and saves channel list 1 through its AIDL interface, and opens the launcher. Keys then go
 * in through the box, and the test reads the views of the front activity. Banners and schedules
 * are timed on the main looper's clock through idle, while su lines and tuner reports arrive on
 * other threads and are polled in real time with waitSeconds. Services built directly for the
 * screen schedule are collected in timers, so that stopScheduleTimers destroys them after each
 * test.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import box.Box;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Live TV (TvLiveActivity) as the launcher opens it, driven through the box stand-in, on the on-air
 * file below: in channel list order Alpha (two audios), Beta with its caption and its sub-channel
 * Beta 2 (one one-seg group), Gamma, and Delta without a one-seg service; remote keys 1 to 4.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * The channel names, programme titles and caption that the tests assert come from these lines,
     * so renaming anything here means changing those asserts too.
     */
    private static final String AIR =
            "service|1|473143|2048|100|1|Alpha|Alpha TS|2400|0|1|25.1|2|\n"
            + "service|1|479143|1024|110|2|Beta|Beta TS|1432|0|2|25.0|1|Beta caption\n"
            + "service|1|479143|1025|120|0|Beta 2|Beta TS|1432|1024|2|18.0|1|\n"
            + "service|1|485143|101|130|3|Gamma|Gamma TS|1464|0|3|10.0|1|\n"
            + "service|1|491143|55|140|4|Delta|Delta TS|0|0|4|8.0|1|\n"
            + "event|2048|1|-30|60|0|Alpha news|Today's news|Anchor: A. Tester\n"
            + "event|1024|1|-10|60|3|Beta drama|Episode 2|\n"
            + "event|1025|1|-20|90|1|Beta 2 sports|Live|\n";

    /**
     * Set by launch or by a test itself; every helper below reads the front activity through it,
     * so a box must exist first.
     */
    private Box box;

    private final List<TvService> timers = new ArrayList<>();

    @After
    public void stopScheduleTimers() {
        // TvService's screen schedule runs on a timer thread of its own: it stops with its test.
        for (TvService service : timers) service.onDestroy();
    }

    /** TvService started with the on-air file, its channels scanned and saved, then the launcher: live TV. */
    private ITvService launch(String air) throws Exception {
        // The on-air content is set before the service starts, so the scan below finds these
        // services.
        box = Box.onAir(air);
        box.app.startService(new Intent(box.app, TvService.class));
        // Runs the pending start, so the service instance exists when box.service looks it up.
        box.settle();
        // onBind gives the service's binder; asInterface wraps it, so the test makes the same AIDL
        // calls the screens do.
        ITvService tv = ITvService.Stub.asInterface(box.service(TvService.class).onBind(null));
        // Scan first, then save, so the saved list 1 holds the on-air services by the time the
        // launcher opens live TV.
        tv.startChannelScan(1);
        tv.saveChannelScan(1);
        box.launch();
        return tv;
    }

    private Activity live() {
        // Looked up anew on each call, because Escape and the launcher can bring up another
        // TvLiveActivity instance.
        return box.frontActivity();
    }

    private String text(int id) {
        return ((TextView) live().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is false when any ancestor is hidden too, so this also catches the banner hiding
        // a parent layout.
        return live().findViewById(id).isShown();
    }

    private void idle(int seconds) {
        // Moves the main looper's clock forward, which runs delayed UI tasks such as the banner
        // hide; settle then finishes any work those tasks started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        box.settle();
    }

    /** The su command lines of the box that contain part, once count of them came (su runs apart). */
    private List<String> su(String part, int count) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Polls at most 100 times, 0.05 s apart, so it gives up after about five seconds with
        // fewer than count lines and the caller's assert fails on the short list.
        for (int i = 0; i < 100 && lines.size() < count; i++) {
            box.waitSeconds(0.05);
            // takeSuLines drains the lines it returns, so lines that do not contain part are lost
            // to later calls.
            for (String line : box.takeSuLines()) if (line.contains(part)) lines.add(line);
        }
        return lines;
    }

    private static int minutes(LocalTime time) {
        // Minutes since midnight, for example 13:45 gives 825.
        return time.getHour() * 60 + time.getMinute();
    }

    private void message(int id) {
        assertTrue(shown(R.id.errorLayout));
        // All error messages share one layout; the text is compared with the string resource in
        // the activity's own locale.
        assertEquals(live().getString(id), text(R.id.errorText));
    }

    @Test
    public void liveStartTunesTheLastChannelWithItsBanner() throws Exception {
        launch(AIR);

        // Alpha, first in list order, is tuned at start, and the banner shows its number, name and
        // current programme.
        assertEquals("010", text(R.id.presentChannel_Jpn));
        assertEquals("Alpha", text(R.id.presentChannelName_Jpn));
        assertEquals("Alpha news", text(R.id.presentTitle_Jpn));
        assertTrue(shown(R.id.presentChannelInfo_Jpn));
        // Only the first Japanese banner layout is shown; its second variant stays hidden.
        assertFalse(shown(R.id.presentChannelInfo_Jpn_2));
        // The banner hides by itself within six seconds. After F4 it is still shown seven seconds
        // later, so a banner opened with F4 stays until F4 is pressed again.
        idle(6);
        assertFalse(shown(R.id.presentChannelInfo_Jpn));
        box.key("F4");
        idle(7);
        assertTrue(shown(R.id.presentChannelInfo_Jpn));
        box.key("F4");
        assertFalse(shown(R.id.presentChannelInfo_Jpn));

        // Escape closes live TV; the launcher screen opens it again, on the last channel. Its
        // connection to the service is not lost on the way: no reboot.
        box.key("PAGE_UP");
        // PAGE_UP has just moved to Beta, so when live TV reopens on Beta, it has kept the last
        // tuned channel rather than falling back to the first.
        box.key("ESCAPE");
        assertEquals("Beta", text(R.id.presentChannelName_Jpn));
        assertEquals("Beta drama", text(R.id.presentTitle_Jpn));
        assertFalse(box.takeSuLines().contains("-c reboot"));
    }

    @Test
    public void channelUpAndDownWrapRoundAndKeepTheOneSegMode() throws Exception {
        launch(AIR);

        // Down from Alpha, the first channel, wraps round to Delta, the last; up from Delta wraps
        // back to Alpha.
        box.key("PAGE_DOWN");
        assertEquals("Delta", text(R.id.presentChannelName_Jpn));
        box.key("PAGE_UP");
        assertEquals("Alpha", text(R.id.presentChannelName_Jpn));
        // Two ups from Alpha land on Beta 2, because in this mode the sub-channel holds its own
        // place after Beta.
        box.key("PAGE_UP");
        box.key("PAGE_UP");
        assertEquals("Beta 2", text(R.id.presentChannelName_Jpn));
        // One-seg: Beta and Beta 2 are one channel there.
        box.key("MEDIA_REWIND");
        // In one-seg mode, down from Beta 2 reaches Alpha, and two ups from Alpha skip past the
        // Beta pair to Gamma, so the pair takes a single place.
        box.key("PAGE_DOWN");
        assertEquals("Alpha", text(R.id.presentChannelName_Jpn));
        box.key("PAGE_UP");
        box.key("PAGE_UP");
        assertEquals("Gamma", text(R.id.presentChannelName_Jpn));
    }

    @Test
    public void remoteKeysTuneTheChannelThatHoldsThem() throws Exception {
        launch(AIR);

        // The top-row digit and the keypad digit both tune the channel that holds that remote key
        // number.
        box.key("3");
        assertEquals("Gamma", text(R.id.presentChannelName_Jpn));
        box.key("NUMPAD_4");
        assertEquals("Delta", text(R.id.presentChannelName_Jpn));
        // F12 tunes no channel here: error1 shows, and Delta stays tuned.
        box.key("F12");
        message(R.string.error1);
        assertEquals("Delta", text(R.id.presentChannelName_Jpn));
    }

    @Test
    public void oneSegKeyCyclesAutoOneSegFullSeg() throws Exception {
        launch(AIR);

        // From the start mode, the key steps to one-seg (error32), then full-seg (error31), then
        // auto (error38). The icon shows only while one-seg is in use.
        box.key("MEDIA_REWIND");
        message(R.string.error32);
        assertTrue(shown(R.id.oneSegIcon));
        box.key("MEDIA_REWIND");
        message(R.string.error31);
        assertFalse(shown(R.id.oneSegIcon));
        box.key("MEDIA_REWIND");
        message(R.string.error38);
        assertFalse(shown(R.id.oneSegIcon));

        // The tuner turns to one-seg by itself: captions take the one-seg lines, channel up the
        // one-seg channels.
        box.key("2");
        TvService service = box.service(TvService.class);
        // Calls the static tuner callback directly; with 1 on Beta, the activity reports one-seg
        // as in the first step of the cycle, and settle delivers it to the screen.
        TvService.onFullSegChange(service, 1);
        box.settle();
        message(R.string.error32);
        assertTrue(shown(R.id.oneSegIcon));
        TvCaptionInfo caption = new TvCaptionInfo();
        caption.setCaption("Beta caption");
        // A caption that arrives while one-seg is in use is drawn in the one-seg caption line.
        TvService.onCaption(service, caption);
        box.settle();
        assertEquals("Beta caption", text(R.id.presentJimakuText1));
        // Up from Beta goes straight to Gamma, the one-seg order.
        box.key("PAGE_UP");
        assertEquals("Gamma", text(R.id.presentChannelName_Jpn));
    }

    @Test
    public void audioAndCaptionKeysCycleWhatTheTunerReports() throws Exception {
        launch(AIR);

        // Alpha reports two audio streams, so each MEDIA_NEXT press moves the index on and wraps
        // it back to stream 1 after stream 2.
        assertEquals(live().getString(R.string.pre_info_onsei1), text(R.id.audioIndex_Jpn));
        box.key("MEDIA_NEXT");
        assertEquals(live().getString(R.string.pre_info_onsei2), text(R.id.audioIndex_Jpn));
        box.key("MEDIA_NEXT");
        assertEquals(live().getString(R.string.pre_info_onsei1), text(R.id.audioIndex_Jpn));

        box.key("2");
        // On Beta, the first press of the caption key selects caption 1.
        box.key("MEDIA_FAST_FORWARD");
        assertEquals(live().getString(R.string.pre_info_jimaku1), text(R.id.captionIndex_Jpn));
        // The stand-in tuner sends the caption of a channel as it tunes it.
        box.key("PAGE_UP");
        box.key("PAGE_DOWN");
        ViewGroup top = live().findViewById(R.id.topLayout);
        // The caption view has no id, so it is found as the twelfth child from the end of
        // topLayout; adding or moving views after it in that layout breaks this lookup.
        TextView caption = (TextView) top.getChildAt(top.getChildCount() - 12);
        assertTrue(caption.isShown());
        assertEquals("Beta caption", caption.getText().toString());
        assertEquals(live().getColor(R.color.caption_fg7), caption.getCurrentTextColor());
        // A second press turns captions off: the index text is emptied and the caption view hides.
        box.key("MEDIA_FAST_FORWARD");
        assertEquals("", text(R.id.captionIndex_Jpn));
        assertFalse(caption.isShown());
    }

    @Test
    public void programmeInfoKeyShowsTheCurrentProgramme() throws Exception {
        ITvService tv = launch(AIR);

        // No event scan has run yet, so there is no programme data and the key only shows error11.
        box.key("MEDIA_PREVIOUS");
        message(R.string.error11);
        tv.startEventScan(1);  // as the guide does
        box.key("MEDIA_PREVIOUS");
        // screen() prints the dialog after a "-- dialog" line; the dialog must start with the
        // channel number and name and end with the title, description and extra text.
        String dialog = box.screen().split("-- dialog\n")[1];
        assertTrue(dialog, dialog.startsWith("  010\n  Alpha\n"));
        assertTrue(dialog, dialog.endsWith("  Alpha news\n  Today's news  Anchor: A. Tester\n"));
        // The banner's clock lies inside the programme's times, which are shown in Japan time.
        int clock = minutes(LocalTime.parse(text(R.id.epgClock), DateTimeFormatter.ofPattern("[h:mm a][k:mm]", Locale.US)));
        int start = minutes(LocalTime.parse(((TextView) box.frontDialog().findViewById(R.id.reserveStart)).getText()));
        int end = minutes(LocalTime.parse(((TextView) box.frontDialog().findViewById(R.id.reserveEnd)).getText()));
        // Adding 1440 before taking % 1440 keeps both differences in 0..1439, so a programme that
        // runs over midnight still checks right. For example, start 23:50 (1430), end 00:50 (50)
        // and clock 00:10 (10) give 20, which is at most 60.
        assertTrue(clock + " in " + start + "-" + end, (clock - start + 1440) % 1440 <= (end - start + 1440) % 1440);
    }

    @Test
    public void bannerShowsTheNewChannelsProgrammeWhileAChangeRuns() throws Exception {
        ITvService tv = launch(AIR);
        tv.startEventScan(1);

        // onKeyDown is called directly instead of through box.key, so nothing settles between the
        // presses and the banner is read while the change to Beta is still running.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP);
        live().onKeyDown(up.getKeyCode(), up);
        assertEquals("Beta drama", text(R.id.presentTitle_Jpn));
        live().onKeyDown(up.getKeyCode(), up);
        // The second press reaches Beta 2 before Beta's change has finished; after settle the
        // title must still be Beta 2's, so a late result for Beta must not overwrite it.
        assertEquals("Beta 2", text(R.id.presentChannelName_Jpn));
        assertEquals("Beta 2 sports", text(R.id.presentTitle_Jpn));
        box.settle();
        assertEquals("Beta 2 sports", text(R.id.presentTitle_Jpn));
    }

    @Test
    public void volumeHdmiAndPipKeys() throws Exception {
        launch(AIR);
        // Drains the su lines left from the launch, so only the presses below are counted.
        box.takeSuLines();

        // Two keys lower the volume and two raise it; su runs apart from the main thread, so the
        // four lines can come in any order and are sorted before the compare.
        for (String key : new String[] {"MINUS", "NUMPAD_SUBTRACT", "SEMICOLON", "NUMPAD_ADD"}) box.key(key);
        List<String> volume = su("input keyevent", 4);
        volume.sort(null);
        // 24 and 25 are Android's key codes for volume up and volume down.
        assertEquals(Arrays.asList("-c input keyevent 24", "-c input keyevent 24", "-c input keyevent 25",
                "-c input keyevent 25"), volume);
        // Two TAB presses write off, then on, to the HDMI status file through su, in that order.
        box.key("TAB");
        box.key("TAB");
        String hdmi = " > /sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status";
        assertEquals(Arrays.asList("-c echo off" + hdmi, "-c echo on" + hdmi), su("HDMI", 2));

        // P enters picture-in-picture mode, where the banner stays hidden even after a channel
        // change.
        box.key("P");
        assertTrue(live().isInPictureInPictureMode());
        assertFalse(shown(R.id.presentChannelInfo_Jpn));
        box.key("PAGE_UP");
        assertFalse(shown(R.id.presentChannelInfo_Jpn));
    }

    @Test
    public void emergencyFlagWakesTheScreenOnTheEmergencyChannelUntilItsTimeAfterTheFlagDrops() throws Exception {
        // The tuner reports the flag every few seconds while it is up, for 8 seconds here, then its drop.
        ITvService tv = launch(AIR + "emergency|1|8\n");
        // Mode on, with service id 101 (Gamma in AIR) as the emergency channel and 5 minutes as
        // the time. The activity reads EMERGENCY_MODE from MyPref, so the mode is stored there
        // too.
        tv.setEmergencyMode(1);
        tv.SetEmergencyChannel(1, 101);
        tv.setEmergencyTime(5);
        box.app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("EMERGENCY_MODE", 1).commit();

        assertEquals("Alpha", text(R.id.presentChannelName_Jpn));
        // The power key turns the screen off; the flag must then turn it back on, and the loop
        // waits up to four seconds of real time for that.
        box.power();
        for (int i = 0; i < 40 && !box.isScreenOn(); i++) box.waitSeconds(0.1);
        assertTrue(box.isScreenOn());
        assertEquals("Gamma", text(R.id.presentChannelName_Jpn));
        // Waits up to ten seconds for the flag to drop, then half a second more for the drop to be
        // handled, then drains su so that only the later power key is counted.
        for (int i = 0; i < 100 && tv.getEmergencyFlag() == 1; i++) box.waitSeconds(0.1);
        box.waitSeconds(0.5);
        box.takeSuLines();
        // Four minutes after the drop the screen is still on. One minute later the 5 minutes set
        // above have passed, and one power key (26) turns it off.
        idle(4 * 60);
        assertTrue(box.isScreenOn());
        idle(60);
        assertEquals(1, su("input keyevent 26", 1).size());
        assertFalse(box.isScreenOn());
    }

    @Test
    public void signalIconFollowsTheCnTheTunerReports() throws Exception {
        // Live stops at the tuner so that its own level reports leave the icon to the levels below.
        launch(AIR).stopLive();

        ImageView icon = live().findViewById(R.id.channelIcon);
        // At start the icon is already signal_4.
        assertEquals(R.drawable.signal_4, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Each row is a level reported for service 2048 (Alpha) and the icon expected for it. The
        // rows pin the bounds: 251 gives signal_4 and 250 gives signal_3, 180 gives 2, 100 gives 1
        // and 80 gives 0.
        int[][] levels = {{250, R.drawable.signal_3}, {180, R.drawable.signal_2}, {100, R.drawable.signal_1},
                {80, R.drawable.signal_0}, {251, R.drawable.signal_4}};
        for (int[] level : levels) {
            TvService.onSignalLevel(box.service(TvService.class), 1, 2048, level[0], 300);
            box.settle();
            assertEquals(level[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void autoTakesOneSegBelowTheCnOfDebugValue7AndDebugValue0FixesTheMode() throws Exception {
        ITvService tv = launch(AIR);
        // With debug value 7 at 20, auto mode takes one-seg on a channel whose C/N is below 20.
        // Beta at 25.0 stays on full-seg, while Beta 2 at 18.0 goes to one-seg.
        tv.setDebugValue(7, 20);

        box.key("2");
        assertFalse(shown(R.id.oneSegIcon));
        box.key("PAGE_UP");
        assertTrue(shown(R.id.oneSegIcon));
        // Delta at 8.0 is below 20 too, but it has no one-seg service, so it stays off one-seg.
        box.key("4");
        assertFalse(shown(R.id.oneSegIcon));
        // Debug value 0 fixes the mode whatever the C/N: 1 puts Alpha (25.1) on one-seg, and 2
        // keeps Gamma (10.0) on full-seg.
        tv.setDebugValue(0, 1);
        box.key("1");
        assertTrue(shown(R.id.oneSegIcon));
        tv.setDebugValue(0, 2);
        box.key("3");
        assertFalse(shown(R.id.oneSegIcon));
    }

    @Test
    public void bannerTimerStartsOverWhenTheBannerShowsAgain() throws Exception {
        launch(AIR);

        // MEDIA_NEXT shows the banner again five seconds in. Five seconds after that it still
        // shows and it hides within the sixth, so the hide delay counts from the last time the
        // banner showed.
        idle(5);
        box.key("MEDIA_NEXT");
        idle(5);
        assertTrue(shown(R.id.presentChannelInfo_Jpn));
        idle(1);
        assertFalse(shown(R.id.presentChannelInfo_Jpn));
    }

    @Test
    public void remoteKeyOfAMainChannelKeepsItsSubChannel() throws Exception {
        launch(AIR);

        // Key 2 tunes Beta and up moves to Beta 2. Pressing 2 again keeps Beta 2, which belongs to
        // that key, while 1 moves to Alpha.
        box.key("2");
        box.key("PAGE_UP");
        box.key("2");
        assertEquals("Beta 2", text(R.id.presentChannelName_Jpn));
        box.key("1");
        assertEquals("Alpha", text(R.id.presentChannelName_Jpn));
    }

    /** Minutes of the day from and to: five minutes that begin five minutes from now, or ended five ago. */
    private static int[] fiveMinutes() {
        // LocalTime.now() makes the window depend on the time of the run. Both branches keep now
        // outside the window.
        LocalTime time = LocalTime.now();
        int now = time.getHour() * 60 + time.getMinute();
        // From 1430 (23:50) on, now + 10 could pass midnight, so the window is put before now
        // instead. For example, 23:55 is 1435 and gives 1425 to 1430.
        return now < 1430 ? new int[] {now + 5, now + 10} : new int[] {now - 10, now - 5};
    }

    /** A TvService of its own, started with the screen schedule on from on to off (minutes of the day). */
    private ITvService scheduled(int on, int off, int bootMode) throws Exception {
        File env = new File(box.app.getFilesDir(), "env.db");
        // The asset is copied only when no env.db exists yet, so a second call writes its
        // parameters over the same file.
        if (!env.exists()) {
            try (InputStream in = box.app.getAssets().open("database/env.db")) {
                Files.copy(in, env.toPath());
            }
        }
        TvEnvDatabase db = new TvEnvDatabase(box.app.getFilesDir().getAbsolutePath());
        // The schedule is written before the service is created, so the new service reads it when
        // it starts.
        db.setIntParam("screen_on_proc", 1);
        db.setIntParam("screen_on_min", on);
        db.setIntParam("screen_off_min", off);
        db.setIntParam("boot_mode", bootMode);
        // A fresh instance on each call, created and started so that its schedule timer runs;
        // collected in timers so the @After method destroys it.
        TvService service = Robolectric.buildService(TvService.class).create().startCommand(0, 1).get();
        timers.add(service);
        return ITvService.Stub.asInterface(service.onBind(null));
    }

    @Test
    public void screenScheduleSendsThePowerKeyOnEnteringAWindowUnlessPaused() throws Exception {
        // No launch: only the services built by scheduled() act on the screen.
        box = Box.onAir(AIR);
        int[] minutes = fiveMinutes();

        // On before off: now is off time, and the screen is on. Boot mode 2, then maintenance
        // mode, hold the schedule.
        ITvService tv = scheduled(minutes[0], minutes[1], 2);
        // 1.5 s of real time lets the timer tick under boot mode 2. Maintenance mode then holds
        // the schedule even after boot mode goes to 0.
        box.waitSeconds(1.5);
        tv.setMaintenanceMode(1);
        tv.setBootMode(0);
        box.waitSeconds(1.5);
        assertFalse(box.takeSuLines().contains("-c input keyevent 26"));
        // Once maintenance mode is cleared, now lies outside the window while the screen is on, so
        // exactly one power key turns the screen off.
        tv.setMaintenanceMode(0);
        assertEquals(1, su("input keyevent 26", 1).size());
        assertFalse(box.isScreenOn());
        // On after off: now is on time, and the screen is off.
        scheduled(minutes[1], minutes[0], 0);
        assertEquals(1, su("input keyevent 26", 1).size());
        assertTrue(box.isScreenOn());
    }
}
