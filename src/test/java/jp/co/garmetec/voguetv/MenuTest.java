/*
 * Exercises the menu that F5 opens on live TV. Each test runs the first-run flow through live(),
 * opens a menu entry by clicking its name, then reads views of the front dialog or values the
 * service stores through its AIDL interface. shown and text always look in the front dialog, so
 * they only work while the entry has opened a dialog. Some tests also check effects outside the
 * views: broadcast intents, RkDisplayOutputManager's overscan table, files in the app's files
 * directory and SharedPreferences.
 */
package jp.co.garmetec.voguetv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.RkDisplayOutputManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import box.Box;

/**
 * The live menu (F5 on live TV) and its dialogs, driven through the box stand-in. In channel list
 * order: Alpha with its sub-channel Alpha 2, Beta, and Alpha relay (Alpha's network, C/N 12).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The service ids and C/N values asserted below (1032 for Beta, 1040 for Alpha relay, 31.5,
     * 27.8) and the card id shown by the bcas dialog all come from these lines.
     */
    private static final String AIR =
            "service|1|527143|1024|110|1|Alpha|Alpha TS|1432|0|1|31.5|1|\n"
            + "service|1|527143|1025|120|0|Alpha 2|Alpha TS|1432|1024|1|31.5|1|\n"
            + "service|1|533143|1032|210|2|Beta|Beta TS|1464|0|2|27.8|1|\n"
            + "service|1|539143|1040|310|3|Alpha relay|Alpha relay TS|0|0|1|12.0|1|\n"
            + "event|1024|1|-30|60|0|Alpha news|Today's news|Anchor: A. Tester\n"
            + "bcas|0000 1111 2222 3333 4444\n";

    /** The first run on that on-air file: Japanese, the scan and its result, then live TV. */
    private static Box live(String air) throws Exception {
        Box box = Box.onAir(air);
        box.launch();
        // The channel list comes from the scan these key presses drive, not from calls on the
        // service.
        box.key("DPAD_CENTER");
        box.key("BACK");
        return box;
    }

    private static ITvService tv(Box box) {
        // Wraps the binder of the box's running TvService; each call makes a new proxy over the
        // same service.
        return ITvService.Stub.asInterface(box.service(TvService.class).onBind(null));
    }

    private static void menu(Box box, String entry) {
        // F5 opens the menu from live TV, and click picks the entry by the name given.
        box.key("F5");
        box.click(entry);
    }

    private static <T extends View> T shown(Box box, int id) {
        // Generic, so callers can assign the view to ListView, Spinner or SeekBar without a cast;
        // a wrong type fails with ClassCastException at the call.
        return box.frontDialog().findViewById(id);
    }

    private static String text(Box box, int id) {
        return ((TextView) shown(box, id)).getText().toString();
    }

    private static String front(Box box) {
        // Simple class name of the front activity, used to tell which screen an entry opened.
        return box.frontActivity().getClass().getSimpleName();
    }

    @Test
    public void channelListSwitchesAndKeepsItsPageAndTunes() throws Exception {
        Box box = live(AIR);

        menu(box, "menuChannelListBtn");
        // The list opens with three entries. DPAD_RIGHT switches it to the list that counts four,
        // and reopening the dialog still shows four, so the list chosen is kept.
        assertEquals(3, ((ListView) shown(box, R.id.listView)).getCount());
        box.key("DPAD_RIGHT");
        assertEquals(4, ((ListView) shown(box, R.id.listView)).getCount());
        box.key("BACK");
        menu(box, "menuChannelListBtn");
        assertEquals(4, ((ListView) shown(box, R.id.listView)).getCount());
        // Two downs from the first entry and a center press pick the third entry. The dialog
        // closes, and the tuned service must be 1032, which is Beta.
        box.key("DPAD_DOWN");
        box.key("DPAD_DOWN");
        box.key("DPAD_CENTER");

        assertNull(box.frontDialog());
        assertEquals(1032, tv(box).getLastChannel().getServiceId());
    }

    @Test
    public void menuOpensTheGuideScanLanguageAndUpdateScreens() throws Exception {
        Box box = live(AIR);

        box.key("F5");
        // Japan mode: no area setting, and the scan entry says so.
        assertEquals(View.GONE, shown(box, R.id.menuSettingBtn).getVisibility());
        assertEquals(box.frontActivity().getString(R.string.title_scan), text(box, R.id.menuScanBtn));
        // Each pair is a menu entry and the activity it must open; after each one, BACK must
        // return to TvLiveActivity so the menu can be opened again.
        String[][] entries = {{"menuEventListBtn", "TvSimpleEventActivity"}, {"menuScanBtn", "TvScanActivity"},
                {"menuLangBtn", "TvSelectLanguageActivity"}, {"menuAppBtn", "TvUpdateActivity"}};
        // Closes the menu opened above, because menu() presses F5 itself.
        box.key("BACK");
        for (String[] entry : entries) {
            menu(box, entry[0]);
            assertEquals(entry[1], front(box));
            box.key("BACK");
            assertEquals("TvLiveActivity", front(box));
        }
    }

    @Test
    public void programmeInfoAndAntennaLevelShowTheTunedChannel() throws Exception {
        Box box = live(AIR);
        ITvService tv = tv(box);
        // The guide has filled the programme database; Alpha relay is kept as a spare station.
        tv.startEventScan(1);
        // Fetches Alpha relay by its service id 1040; saving it with enable set to 0 leaves it in
        // the list of relays that the antenna dialog reads.
        TvChannelInfo relay = tv.getChannelInfo(0, -1, 1040);
        relay.setEnable(0);
        tv.updateChannelInfo(relay);

        menu(box, "menuEventInfoBtn");
        assertEquals("Alpha news", text(box, R.id.reserveName));
        assertEquals("Today's news\n\nAnchor: A. Tester", text(box, R.id.reserveDetail));
        box.key("BACK");

        menu(box, "menuManualScanBtn");
        // The antenna dialog shows the tuned channel, Alpha, and its frequency; the level text is
        // only filled after the main looper's clock moves on by 1.1 s.
        assertEquals("011", text(box, R.id.reserveChannel));
        assertEquals("527143", text(box, R.id.frequencyValue));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        box.settle();
        assertEquals("31.5", text(box, R.id.decibelFloat));
        ListView relays = shown(box, R.id.listView);
        // The relay list holds only Alpha relay, the station of Alpha's network.
        assertEquals(1, relays.getCount());
        assertEquals(1040, ((TvChannelInfo) relays.getItemAtPosition(0)).getServiceId());

        // On another channel the tuner's level reports, every few seconds, are of that channel.
        box.key("BACK");
        // Down tunes Beta, and 3.5 s of real time lets a tuner report for Beta arrive before the
        // dialog reads the level.
        box.key("PAGE_DOWN");
        box.waitSeconds(3.5);
        menu(box, "menuManualScanBtn");
        assertEquals("021", text(box, R.id.reserveChannel));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        box.settle();
        assertEquals("27.8", text(box, R.id.decibelFloat));
    }

    @Test
    public void bcasDialogShowsTheCardId() throws Exception {
        Box box = live(AIR);

        menu(box, "menuBcasBtn");

        assertEquals("0000 1111 2222 3333 4444", text(box, R.id.bcas));
    }

    @Test
    public void emergencyDialogStoresModeChannelAndMinutes() throws Exception {
        Box box = live(AIR);
        ITvService tv = tv(box);
        // 10 minutes is stored first; the time spinner opening on position 2 shows that the dialog
        // reads the stored time back.
        tv.setEmergencyTime(10);

        menu(box, "menuEmergencyBtn");
        Spinner time = shown(box, R.id.selectTime);
        assertEquals(2, time.getSelectedItemPosition());
        ((Spinner) shown(box, R.id.selectEmergency)).setSelection(1);
        ((Spinner) shown(box, R.id.selectFreq)).setSelection(2);
        // Time position 3 stores 20 minutes. Together with position 2 for 10 and position 1 for 5
        // in the next test, this pins the order of the entries.
        time.setSelection(3);
        box.click("resultOk");

        // After OK the service holds mode 1, Beta (1032) and 20 minutes, and MyPref holds the mode
        // as well.
        assertEquals(1, tv.getEmergencyMode());
        assertEquals(1032, tv.GetEmergencyChannel().getServiceId());
        assertEquals(20, tv.getEmergencyTime());
        assertEquals(1, box.app.getSharedPreferences("MyPref", 0).getInt("EMERGENCY_MODE", -1));
    }

    @Test
    public void emergencyDialogWithoutChannelsStoresModeAndTime() throws Exception {
        // Only a bcas line, so the scan finds no services and the frequency spinner stays empty.
        Box box = live("bcas|\n");
        ITvService tv = tv(box);
        assertNull(tv.GetEmergencyChannel());

        menu(box, "menuEmergencyBtn");
        assertEquals(0, ((Spinner) shown(box, R.id.selectFreq)).getCount());
        ((Spinner) shown(box, R.id.selectEmergency)).setSelection(1);
        ((Spinner) shown(box, R.id.selectTime)).setSelection(1);
        box.click("resultOk");

        // Mode and time are still stored without a channel, and the emergency channel stays null.
        assertEquals(1, tv.getEmergencyMode());
        assertEquals(5, tv.getEmergencyTime());
        assertNull(tv.GetEmergencyChannel());
    }

    @Test
    public void outputDialogShowsTheTvModeAndAppliesOverscan() throws Exception {
        Box box = live(AIR);

        menu(box, "menuOutputBtn");
        // Off the box VIapi reads no composite mode (-1): shown as the second entry.
        assertEquals(1, ((Spinner) shown(box, R.id.outputType)).getSelectedItemPosition());
        // The seek bar starts at 10 while row 0 of the overscan table reads 100 and 100. Two
        // DPAD_LEFT presses take both values to 98 straight away, before OK.
        assertEquals(10, ((SeekBar) shown(box, R.id.seekBar)).getProgress());
        assertArrayEquals(new int[] {100, 100}, RkDisplayOutputManager.overScan[0]);
        box.key("DPAD_LEFT");
        box.key("DPAD_LEFT");

        assertArrayEquals(new int[] {98, 98}, RkDisplayOutputManager.overScan[0]);
        box.click("resultOk");
        assertNull(box.frontDialog());
    }

    @Test
    public void lanDialogChecksTheStaticFieldsBeforeSettingThem() throws Exception {
        Box box = live(AIR);
        menu(box, "menuLanBtn");
        int[] ip = {R.id.ipAddr1, R.id.ipAddr2, R.id.ipAddr3, R.id.ipAddr4, R.id.ipPrefix};
        // The fourth octet 256 is out of range, so the first OK keeps the dialog open and moves
        // focus to ipAddr4.
        String[] typed = {"192", "168", "1", "256", "24"};
        for (int i = 0; i < ip.length; i++) ((TextView) shown(box, ip[i])).setText(typed[i]);
        ((TextView) shown(box, R.id.gwAddr1)).setText("192");

        // Static is shown off the box, where the Ethernet setting cannot be read.
        assertEquals(1, ((Spinner) shown(box, R.id.selectIP)).getSelectedItemPosition());
        box.click("resultOk");
        assertTrue(shown(box, R.id.ipAddr4).isFocused());
        ((TextView) shown(box, R.id.ipAddr4)).setText("255");
        ((TextView) shown(box, R.id.ipPrefix)).setText("33");
        box.click("resultOk");
        assertTrue(shown(box, R.id.ipPrefix).isFocused());
        assertTrue(shadowOf(box.app).getBroadcastIntents().isEmpty());
        ((TextView) shown(box, R.id.ipPrefix)).setText("32");
        box.click("resultOk");

        assertNull(box.frontDialog());
        // The settings go out in one custom.action.network broadcast, with the address fields
        // joined by dots.
        Intent sent = shadowOf(box.app).getBroadcastIntents().get(0);
        assertEquals("custom.action.network", sent.getAction());
        assertEquals("192.168.1.255", sent.getStringExtra("ipaddr"));
        assertEquals("32", sent.getStringExtra("prefix"));
        // A gateway with an empty field is sent as none.
        assertEquals("", sent.getStringExtra("gateway"));
    }

    @Test
    public void resetDeletesTheDatabasesOnlyWhenConfirmed() throws Exception {
        Box box = live(AIR);
        File env = new File(box.app.getFilesDir(), "env.db");

        // The dialog opens on Cancel.
        menu(box, "menuInitBtn");
        // The dialog opens on Cancel, so DPAD_CENTER cancels and env.db stays.
        box.key("DPAD_CENTER");
        assertTrue(env.exists());
        menu(box, "menuInitBtn");
        // The confirm button's name is spelled with a capital R here; confirming deletes both
        // env.db and channel_t_work.db.
        box.click("ResultOk");

        assertTrue(!env.exists() && !new File(box.app.getFilesDir(), "channel_t_work.db").exists());
    }

    @Test
    public void debugEntryAndPanelOpenAfterElevenDelPresses() throws Exception {
        Box box = live(AIR);
        box.key("F5");
        // INVISIBLE rather than GONE, so the hidden entry still keeps its place in the menu
        // layout.
        assertEquals(View.INVISIBLE, shown(box, R.id.menuDebugBtn).getVisibility());
        box.key("BACK");

        // Eleven DEL presses on live TV unlock debug. F1 then shows the debug panel, and a second
        // F1 closes it before the menu is opened.
        for (int i = 0; i < 11; i++) box.key("DEL");
        box.key("F1");
        assertEquals(View.VISIBLE, box.frontActivity().findViewById(R.id.debugPanel).getVisibility());
        box.key("F1");
        menu(box, "menuDebugBtn");
        box.click("amp2Btn");

        // amp2Btn sets the service's raw output debug value to 1.
        assertEquals(1, tv(box).getOutputDebugRaw());
    }

    @Test
    public void appUpdateAsksForTheStoragePermissionFirst() throws Exception {
        Box box = live(AIR);
        // With the permission denied, the update entry asks for it instead of opening
        // TvUpdateActivity, so live TV stays in front.
        shadowOf(box.app).denyPermissions(WRITE_EXTERNAL_STORAGE);

        menu(box, "menuAppBtn");

        assertEquals("TvLiveActivity", front(box));
        List<String> asked = List.of(shadowOf(box.frontActivity()).getLastRequestedPermission().requestedPermissions);
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE), asked);
    }
}
