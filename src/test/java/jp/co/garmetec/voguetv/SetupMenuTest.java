/*
 * Robolectric tests that drive the setup menu and the screens it opens through the Box harness, by
 * key presses and clicks on view id names, then read the outcome back from the bound ITvService,
 * shared preferences, display overscan and the views in front. setup() opens the menu directly on
 * a fresh Box, while setupOverLive() first runs the live screen's first start, so a scan is saved
 * and BACK can lead to TvLiveActivity. Every read goes through shown(), which prefers an open
 * dialog, so asserts see whatever the last input left on top.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.RkDisplayOutputManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import box.Box;

/**
 * The setup menu (TvSetupMenuActivity, started as the system starts it) and the screens it opens:
 * channel edit, manual scan; and the app update screen. In channel list order: Alpha with its
 * sub-channels Alpha 2 and Alpha 3, Beta and Gamma; Delta is a DVB-T 7 MHz service.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupMenuTest {
    /**
     * Rows are pipe-separated; the tests read the third field as frequency, the fourth as service
     * id, the sixth as remote key, the tenth as a sub-channel's parent and the twelfth as the C/N
     * the manual scan shows. Delta's second field, 17, keeps it out of the type-1 channel lists
     * and puts it in the DVB-T 7 MHz scan.
     */
    private static final String AIR =
            "service|1|527143|1024|110|1|Alpha|Alpha TS|1432|0|1|31.5|1|\n"
            + "service|1|527143|1025|120|0|Alpha 2|Alpha TS|1432|1024|1|31.5|1|\n"
            + "service|1|527143|1026|130|0|Alpha 3|Alpha TS|1432|1024|1|31.5|1|\n"
            + "service|1|533143|1032|210|2|Beta|Beta TS|1464|0|2|27.8|1|\n"
            + "service|1|539143|1056|310|3|Gamma|Gamma TS|1496|0|3|22.4|1|\n"
            + "service|17|487500|4097|1|0|Delta|Delta TS|0|0|0|20.0|1|\n";

    /** The setup menu as the system starts it. */
    private static Box setup(String air) throws Exception {
        Box box = Box.onAir(air);
        // No launch() runs first, so no scan comes before the menu; tests that need channels scan
        // and save for themselves.
        box.start("TvSetupMenuActivity", Collections.emptyMap());
        return box;
    }

    /** The setup menu over live TV, after the first run's Japan-mode scan. */
    private static Box setupOverLive(String air) throws Exception {
        Box box = Box.onAir(air);
        box.launch();
        // These keys carry the first start through its scan and back to live TV, which then stays
        // under the menu.
        box.key("DPAD_CENTER");
        box.key("BACK");
        box.start("TvSetupMenuActivity", Collections.emptyMap());
        return box;
    }

    private static ITvService tv(Box box) {
        // asInterface on an in-process binder returns the stub itself, so calls reach the same
        // TvService that the screens change.
        return ITvService.Stub.asInterface(box.service(TvService.class).onBind(null));
    }

    private static <T extends View> T shown(Box box, int id) {
        // Dialogs hold their own spinners and views, hence the dialog is searched first; an id
        // found nowhere gives null, which the callers' casts then fail on.
        return box.frontDialog() != null ? box.frontDialog().findViewById(id) : box.frontActivity().findViewById(id);
    }

    private static String text(Box box, int id) {
        return ((TextView) shown(box, id)).getText().toString();
    }

    private static String front(Box box) {
        return box.frontActivity() == null ? null : box.frontActivity().getClass().getSimpleName();
    }

    /** Each channel as "service id: remote key, enable". */
    private static List<String> channels(ITvService tv) throws Exception {
        List<String> list = new ArrayList<>();
        // Example: "1024: 1, 1" is Alpha with remote key 1, enabled.
        for (TvChannelInfo c : tv.getAllChannelList()) list.add(c.getServiceId() + ": " + c.getRemokonNo() + ", " + c.getEnable());
        return list;
    }

    /** Opens the edit dialog of the row that many rows down, then picks the remote key and enable positions (-1 keeps). */
    private static void edit(Box box, int down, int remote, int enable) {
        for (int i = 0; i < down; i++) box.key("DPAD_DOWN");
        box.key("DPAD_CENTER");
        // Spinner positions equal the stored values here: remote position 1 stores key 1, and
        // enable position 0 stores 0.
        if (remote >= 0) ((Spinner) shown(box, R.id.Spinner01)).setSelection(remote);
        if (enable >= 0) ((Spinner) shown(box, R.id.Spinner02)).setSelection(enable);
        box.click("resultOk");
    }

    @Test
    public void setupMenuHoldsMaintenanceModeAndOpensItsScreens() throws Exception {
        Box box = setup(AIR);
        TvService service = box.service(TvService.class);
        // maintenance_mode is read by reflection: it is 1 while the menu runs and 0 once its last
        // BACK has finished it.
        assertEquals(1, (int) ReflectionHelpers.getField(service, "maintenance_mode"));

        // Each pair is a button id name and the simple name of the activity it must bring forward;
        // BACK must return to the menu every time.
        String[][] entries = {{"menuChannelScanBtn", "TvScanActivity"}, {"menuChannelSetupBtn", "TvChannelEditActivity"},
                {"menuManualScanBtn", "TvManualChannelScanActivity"}, {"menuLangBtn", "TvSelectLanguageActivity"}};
        for (String[] entry : entries) {
            box.click(entry[0]);
            assertEquals(entry[1], front(box));
            box.key("BACK");
            assertEquals("TvSetupMenuActivity", front(box));
        }
        box.key("BACK");

        assertNull(front(box));
        assertEquals(0, (int) ReflectionHelpers.getField(service, "maintenance_mode"));
    }

    @Test
    public void settingDialogsStoreTheChosenValue() throws Exception {
        Box box = setup(AIR);
        ITvService tv = tv(box);

        // Each pair is a menu button and the dialog choice clicked in it; each click must close
        // its dialog.
        String[][] picks = {{"menuAudioBtn", "amp2Btn"}, {"menuCaptionBtn", "amp2Btn"}, {"menuAutoStartBtn", "amp2Btn"},
                {"menuOneSegBtn", "output3Btn"}, {"menuStationBtn", "amp2Btn"}, {"menuDebugBtn", "amp2Btn"}};
        for (String[] pick : picks) {
            box.click(pick[0]);
            box.click(pick[1]);
            assertNull(box.frontDialog());
        }
        // The dialog opens on the current setting: Sub audio again.
        box.click("menuAudioBtn");
        box.key("DPAD_CENTER");
        box.click("menuOutputBtn");
        // Left in the output dialog writes the static overscan of display 0, which the last assert
        // checks.
        box.key("DPAD_LEFT");

        assertEquals(1, tv.getAudioDef());
        assertEquals(1, tv.getCaptionDef());
        // Boot mode is kept both in the MyPref preferences and in the service, and both must read
        // 1.
        assertEquals(1, box.app.getSharedPreferences("MyPref", 0).getInt("BOOT_MODE", -1));
        assertEquals(1, tv.getBootMode());
        assertEquals(2, tv.getDebugValue(0));
        assertEquals(1, tv.getDebugValue(100));
        assertEquals(1, tv.getOutputDebugRaw());
        assertArrayEquals(new int[] {99, 99}, RkDisplayOutputManager.overScan[0]);
    }

    @Test
    public void emergencyDialogMapsPositionsAndMinutes() throws Exception {
        // The only on-air line names no service, so the scan behind setupOverLive finds no
        // channel.
        Box box = setupOverLive("bcas|\n");
        ITvService tv = tv(box);
        tv.setEmergencyTime(20);
        assertTrue(shown(box, R.id.menuEmergencyBtn).isEnabled());

        box.click("menuEmergencyBtn");
        Spinner time = shown(box, R.id.selectTime);
        assertEquals(4, time.getCount());
        // Minutes map to positions: 20 is position 3 of 4, and position 1, chosen below, stores 5.
        assertEquals(3, time.getSelectedItemPosition());
        // No channel on air: nothing to pick, and the stored one stays.
        assertEquals(0, ((Spinner) shown(box, R.id.selectFreq)).getCount());
        time.setSelection(1);
        box.click("resultOk");

        assertEquals(5, tv.getEmergencyTime());
        assertNull(tv.GetEmergencyChannel());
    }

    @Test
    public void channelEditMovesTheRemoteKeyAndLiveFollows() throws Exception {
        Box box = setupOverLive(AIR);
        ITvService tv = tv(box);
        box.click("menuChannelSetupBtn");

        // Row 1 is Alpha 2; turning this sub-channel off turns off Alpha and Alpha 3 as well.
        edit(box, 1, -1, 0);
        // The down presses end on Gamma, the last row; it takes remote key 1, so Alpha, which held
        // that key, drops to 0 while Beta keeps 2.
        edit(box, 4, 1, -1);

        assertEquals(Arrays.asList("1024: 0, 0", "1025: 0, 0", "1026: 0, 0", "1032: 2, 1", "1056: 1, 1"), channels(tv));
        ListView rows = shown(box, R.id.record_listview);
        // Key 0 is shown as "---".
        assertEquals("---", ((TextView) rows.getChildAt(0).findViewById(R.id.remokonNo)).getText().toString());
        assertEquals("1", ((TextView) rows.getChildAt(4).findViewById(R.id.remokonNo)).getText().toString());
        box.key("BACK");
        box.key("BACK");
        assertEquals("TvLiveActivity", front(box));
        // Pressing 1 on live TV now tunes Gamma, and PAGE_UP steps to the row before it, Beta.
        box.key("1");
        assertEquals(1056, tv.getLastChannel().getServiceId());
        box.key("PAGE_UP");
        assertEquals(1032, tv.getLastChannel().getServiceId());
    }

    @Test
    public void channelEditSpreadsEnableThroughTheSubChannelGroup() throws Exception {
        Box box = setup(AIR);
        ITvService tv = tv(box);
        // setup() ran no scan, so one is saved here, giving remote keys from the sixth field:
        // Alpha 1, Beta 2, Gamma 3 and 0 for the sub-channels, with all enabled.
        tv.startChannelScan(1);
        tv.saveChannelScan(1);
        box.click("menuChannelSetupBtn");

        // A sub-channel takes its parent and siblings along; the parent takes its sub-channels.
        edit(box, 2, -1, 0);
        assertEquals(Arrays.asList("1024: 1, 0", "1025: 0, 0", "1026: 0, 0", "1032: 2, 1", "1056: 3, 1"), channels(tv));
        box.key("DPAD_UP");
        edit(box, 0, -1, 1);
        assertEquals(Arrays.asList("1024: 1, 1", "1025: 0, 1", "1026: 0, 1", "1032: 2, 1", "1056: 3, 1"), channels(tv));
    }

    @Test
    public void manualScanShowsLockLevelAndServicesAndKeepsBackWhileRunning() throws Exception {
        Box box = setup(AIR);
        box.click("menuManualScanBtn");
        box.click("selectScanButton");
        ((Spinner) shown(box, R.id.selectFreq)).setSelection(9);
        box.click("resultOk");
        assertEquals("527143", text(box, R.id.freqValue));

        box.click("startScanButton");
        // 527143 carries Alpha and its two sub-channels, so the scan locks, shows their C/N from
        // the twelfth field twice and lists three services.
        assertEquals("Lock", text(box, R.id.lock));
        assertEquals("31.5 / 31.5", text(box, R.id.cnValue));
        assertEquals("-68 / -68", text(box, R.id.dbmValue));
        assertEquals(3, ((ListView) shown(box, R.id.listView)).getCount());
        // BACK during the scan keeps the screen, and the area button stays disabled.
        box.key("BACK");
        assertEquals("TvManualChannelScanActivity", front(box));
        assertFalse(shown(box, R.id.selectScanButton).isEnabled());
        // After a second start click, BACK returns to the menu.
        box.click("startScanButton");
        box.key("BACK");

        assertEquals("TvSetupMenuActivity", front(box));
    }

    @Test
    public void manualScanAreasGiveTheirTypeAndFrequencyList() throws Exception {
        Box box = setup(AIR);
        box.click("menuManualScanBtn");
        box.click("selectScanButton");
        Spinner area = shown(box, R.id.selectSpace);
        Spinner freq = shown(box, R.id.selectFreq);
        assertEquals(12, area.getCount());

        // area, entries, then position and entry; the saved area, chosen again, shows its own list
        Object[][] lists = {{0, 50, 0, "13ch 473143"}, {1, 50, 49, "62ch 767000"}, {6, 65, 1, "479000"},
                {3, 56, 2, "487500"}, {9, 8, 7, "226500"}, {10, 82, 5, "177000"}, {10, 82, 12, "473000"},
                {11, 61, 60, "954000"}, {0, 50, 9, "22ch 527143"}};
        // Example rows: area 1 ends with "62ch 767000" at position 49; area 10 has 177000 at 5 and
        // 473000 at 12 of its 82; area 3 has 487500, Delta's frequency, at 2.
        for (Object[] list : lists) {
            area.setSelection((int) list[0]);
            // settle() lets the spinner's selection event run, so the frequency list is refilled
            // for the new area before it is counted.
            box.settle();
            assertEquals(list[1], freq.getCount());
            assertEquals(list[3], freq.getItemAtPosition((int) list[2]));
        }
        area.setSelection(3);
        box.settle();
        freq.setSelection(2);
        box.click("resultOk");
        assertEquals("487500", text(box, R.id.freqValue));
        // Another area looked at and left without OK keeps the saved frequency.
        box.click("selectScanButton");
        ((Spinner) shown(box, R.id.selectSpace)).setSelection(0);
        box.settle();
        box.key("BACK");
        assertEquals("487500", text(box, R.id.freqValue));
        box.click("startScanButton");

        // DVB-T 7 MHz is scan type 17, where Delta is on air.
        ListView found = shown(box, R.id.listView);
        assertEquals(1, found.getCount());
        assertEquals("Delta", ((TvChannelInfo) found.getItemAtPosition(0)).getChannelName());
    }

    @Test
    public void updateShowsTheVersionsAndFindsNoPackage() throws Exception {
        Box box = Box.onAir(AIR);
        box.start("TvUpdateActivity", Collections.emptyMap());

        // With no update package found, the new version stays blank and the update button is
        // disabled, while the current versions still fill the top fields.
        assertEquals("1234", text(box, R.id.now_fw_version_no));
        assertEquals("Ver 0.1.49 (2025/05/24)", text(box, R.id.now_version_no));
        assertEquals(box.frontActivity().getString(R.string.update_info), text(box, R.id.desc_message));
        assertEquals("", text(box, R.id.new_version_no));
        assertFalse(shown(box, R.id.updateButton).isEnabled());
    }
}
