/*
 * Drives the first-run wizard and later starts from end to end on a Box that plays the tuner from
 * an on-air text. The test presses remote keys and reads the screen as text. Helpers wrap key
 * presses, the front activity's name, the bound TvService interface and the stored display
 * language, and firstRun reaches live TV so later tests can start from there. The tests above the
 * divider follow whole user paths; those after it pin the single rules those paths rest on: the
 * hidden key order, where each wizard result leads and the fallback order of the all-area scan.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import box.Box;

/**
 * First run and boot, driven through the box stand-in as the remote control does: the wizard
 * (language, mode, area, scan, result dialogs) from TvLaunchActivity to live TV, boot by BOOT_MODE,
 * later starts, TvStartScanActivity and the language screen of the live menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /** Two Japanese terrestrial (type 1) frequencies; Alpha has a programme on air now. */
    private static final String JAPAN =
            "service|1|527143|1024|110|1|Alpha|Alpha TS|1432|0|1|31.5|1|\n"
            + "service|1|533143|1032|210|2|Beta|Beta TS|1464|0|2|27.8|1|\n"
            + "event|1024|1|-30|60|0|Alpha news|Today's news|\n";

    private static String keys(Box box, String... keys) {
        for (String key : keys) box.key(key);
        // The screen is read only after the last key, so assertions see the result of the whole
        // sequence.
        return box.screen();
    }

    private static String front(Box box) {
        // Null when no activity is in front, as after a boot with BOOT_MODE 2.
        return box.frontActivity() == null ? null : box.frontActivity().getClass().getSimpleName();
    }

    private static ITvService tv(Box box) {
        // Calls onBind directly and wraps the binder, which needs the service to exist already;
        // box.service returns null when the service was never started.
        return ITvService.Stub.asInterface(box.service(TvService.class).onBind(null));
    }

    private static int dispLang(Box box) {
        // The default -1 tells apart a language never chosen from language 0.
        return PreferenceManager.getDefaultSharedPreferences(box.app).getInt("DISP_LANG", -1);
    }

    /** Japanese, the Japan-mode scan and its result: live TV on the first channel. */
    private static Box firstRun(String air) throws Exception {
        Box box = Box.onAir(air);
        box.launch();
        // DPAD_CENTER takes the first, focused language and starts the Japan-mode scan; BACK
        // leaves the result screen.
        keys(box, "DPAD_CENTER", "BACK");
        assertEquals("TvLiveActivity", front(box));
        return box;
    }

    @Test
    public void bootStartsByBootMode() throws Exception {
        Box box = Box.onAir(JAPAN);
        SharedPreferences pref = box.app.getSharedPreferences("MyPref", 0);

        // commit writes the value synchronously, so boot reads it. Mode 2 starts neither an
        // activity nor the service; mode 0 opens the wizard with the screen on and no power key
        // sent; mode 1 opens the wizard too but sends key event 26 and leaves the screen off.
        pref.edit().putInt("BOOT_MODE", 2).commit();
        box.boot();
        assertNull(front(box));
        assertNull(box.service(TvService.class));

        pref.edit().putInt("BOOT_MODE", 0).commit();
        box.boot();
        assertEquals("TvSelectLanguageActivity", front(box));
        assertTrue(box.service(TvService.class) != null && box.isScreenOn());
        assertFalse(box.takeSuLines().contains("-c input keyevent 26"));

        pref.edit().putInt("BOOT_MODE", 1).commit();
        box.boot();
        assertEquals("TvSelectLanguageActivity", front(box));
        assertFalse(box.isScreenOn());
        assertTrue(box.takeSuLines().contains("-c input keyevent 26"));
    }

    @Test
    public void japanFirstRunScansTypeOneInTheChosenLanguageThenGoesLive() throws Exception {
        Box box = Box.onAir(JAPAN);
        box.launch();
        assertTrue(box.screen().contains("言語を選択してください"));

        // DPAD_DOWN picks the second language, stored as 1. In Japan mode the scan follows at once
        // and lists both type-1 services.
        String scan = keys(box, "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(1, dispLang(box));
        assertEquals("TvScanActivity", front(box));
        assertTrue(scan, scan.contains("Japan\n") && scan.contains("Channels found")
                && scan.contains("011 | 527143 | Alpha | 31.5") && scan.contains("021 | 533143 | Beta | 27.8"));
        // The progress bar at 100 shows that the scan ran to its end.
        assertEquals(100, ((ProgressBar) box.frontActivity().findViewById(R.id.progressBar)).getProgress());

        String live = keys(box, "BACK");
        assertEquals("TvLiveActivity", front(box));
        assertTrue(live, live.contains("Alpha") && live.contains("Alpha news"));
    }

    @Test
    public void worldModeScansTheAreaChosenOnTheDvbTSubPage() throws Exception {
        Box box = Box.onAir(JAPAN + "service|16|506000|401|40|4|Euro Four|EF TS|0|0|0|20.0|1|\n");
        box.launch();
        // The digits 5, 8, 1, 4 in order open the mode dialog. DPAD_DOWN with DPAD_CENTER chooses
        // the second mode, and the next DPAD_CENTER confirms the language and opens the six areas.
        assertTrue(keys(box, "5", "8", "1", "4").contains("-- dialog\n  モード"));
        keys(box, "DPAD_DOWN", "DPAD_CENTER");
        String areas = keys(box, "DPAD_CENTER");
        assertEquals("TvSelectAreaActivity", front(box));
        assertTrue(areas, areas.contains("[日本]\n  [南米]\n  [DVB-T]\n  [ISDB-T 6MHz（2～83ch）]\n  [中国]\n  [全地域（自動）]"));

        // Two steps down reach DVB-T, which opens a sub-page of four bandwidths with the first
        // focused; BACK returns with DVB-T still focused.
        String dvbT = keys(box, "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(dvbT, dvbT.contains(">[DVB-T 6MHz]\n  [DVB-T 7MHz]\n  [DVB-T 8MHz]\n  [DVB-T（全帯域）]"));
        assertTrue(keys(box, "BACK").contains(">[DVB-T]\n  [ISDB-T"));

        // DPAD_CENTER reopens the sub-page and picks 6MHz. The scan finds only the type-16
        // service, never the type-1 Alpha, and BACK goes live on it.
        String scan = keys(box, "DPAD_CENTER", "DPAD_CENTER");
        assertTrue(scan, scan.contains("DVB-T 6MHz\n") && scan.contains("Euro Four") && !scan.contains("Alpha"));
        assertTrue(keys(box, "BACK").contains("Euro Four"));
        assertEquals("TvLiveActivity", front(box));
    }

    @Test
    public void areaChosenWithoutTheServiceIsLeftForTheNextChoice() throws Exception {
        Box box = Box.onAir(JAPAN);
        box.start("TvSelectAreaActivity", Collections.emptyMap());
        // The service's process has ended: its connection is lost.
        ServiceConnection connection = ReflectionHelpers.getField(box.frontActivity(), "serviceConnection");
        // With the connection reported lost, choosing an area must keep the area screen instead of
        // starting a scan.
        connection.onServiceDisconnected(null);
        box.click("selectAreaJp");
        assertEquals("TvSelectAreaActivity", front(box));
    }

    @Test
    public void noChannelDialogRetriesTheScanOrGoesLive() throws Exception {
        // The only service is of type 5, so the Japan-mode scan finds nothing and shows the
        // no-channel dialog.
        Box box = Box.onAir("service|5|474000|301|30|3|World|W TS|0|0|0|25.0|1|\n");
        box.launch();
        assertTrue(keys(box, "DPAD_CENTER").contains("チャンネルが見つかりませんでした。"));

        // The log is cleared first, so the count below sees only the retry, and the retry starts
        // exactly one scan.
        ShadowLog.clear();
        String retried = keys(box, "DPAD_CENTER");
        assertEquals("TvScanActivity", front(box));
        assertTrue(retried, retried.contains("チャンネルが見つかりませんでした。"));
        assertEquals(1, ShadowLog.getLogsForTag("TvScanActivity").stream().filter(l -> l.msg.equals("startChannelScan")).count());

        // The right-hand button gives up: live TV opens with its no-channel message.
        assertTrue(keys(box, "DPAD_RIGHT", "DPAD_CENTER").contains("チャンネルがありません。"));
        assertEquals("TvLiveActivity", front(box));
    }

    @Test
    public void laterStartGoesStraightToTheLastChannel() throws Exception {
        Box box = firstRun(JAPAN);
        // Tuning to Beta with key 2 stores it as the last channel.
        assertTrue(keys(box, "2").contains("Beta"));

        // A fresh Box skips the wizard and opens live TV on Beta, showing both the finished first
        // run and the last channel were kept.
        Box later = new Box();
        later.launch();
        assertEquals("TvLiveActivity", front(later));
        assertTrue(later.screen().contains("Beta"));
    }

    @Test
    public void startScanButtonOpensTheScan() throws Exception {
        Box box = firstRun(JAPAN);
        box.start("TvStartScanActivity", Collections.emptyMap());
        // The channel scan button has focus on entry, so DPAD_CENTER starts the scan at once, and
        // BACK after it returns to live TV.
        assertTrue(box.screen().contains(">[チャンネルスキャン]"));

        String scan = keys(box, "DPAD_CENTER");
        assertEquals("TvScanActivity", front(box));
        assertTrue(scan, scan.contains("011 | Alpha") && scan.contains("021 | Beta"));
        keys(box, "BACK");
        assertEquals("TvLiveActivity", front(box));
    }

    @Test
    public void liveMenuLanguageAsksForRebootOnlyWhenChanged() throws Exception {
        Box box = firstRun(JAPAN);
        box.key("F5");
        box.click("menuLangBtn");
        // Choosing the language already set, the focused first one, just returns to live TV.
        keys(box, "DPAD_CENTER");
        assertEquals("TvLiveActivity", front(box));

        box.key("F5");
        box.click("menuLangBtn");
        // Choosing the second language stores 1 and leaves the language screen in front.
        keys(box, "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(1, dispLang(box));
        // The tuner reboots the box to take the new language; until then the screen stays.
        assertEquals("TvSelectLanguageActivity", front(box));
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void hiddenKeysOpenTheModeDialogOnlyInOrder() throws Exception {
        Box box = Box.onAir(JAPAN);
        box.launch();
        // A digit out of order starts the count again; BACK is kept by the wizard.
        assertFalse(keys(box, "5", "8", "2", "1", "4", "BACK").contains("-- dialog"));
        assertEquals("TvSelectLanguageActivity", front(box));
        // A repeated digit keeps its step.
        assertTrue(keys(box, "5", "5", "8", "1", "4").contains("-- dialog"));
        keys(box, "DPAD_DOWN", "DPAD_CENTER");
        // The second entry of the mode dialog sets production mode 1 in the service.
        assertEquals(1, tv(box).getProductionMode());
    }

    @Test
    public void launchSendsEachWizardResultOnward() throws Exception {
        // Japan mode: a scan that the tuner closes (no result) goes back to the language.
        Box box = Box.onAir(JAPAN);
        box.launch();
        keys(box, "DPAD_CENTER");
        // The test calls the tuner's scan-close report on the running service; settling lets the
        // result travel back to the wizard.
        TvService.onCloseScan(box.service(TvService.class));
        box.settle();
        assertEquals("TvSelectLanguageActivity", front(box));

        // World mode: leaving the areas goes back to the language, a closed scan back to the areas.
        keys(box, "5", "8", "1", "4", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals("TvSelectAreaActivity", front(box));
        keys(box, "BACK");
        assertEquals("TvSelectLanguageActivity", front(box));
        // DPAD_CENTER on the language and then on the first area starts the scan again, so the
        // close below is reported from the world-mode path.
        keys(box, "DPAD_CENTER", "DPAD_CENTER");
        assertEquals("TvScanActivity", front(box));
        TvService.onCloseScan(box.service(TvService.class));
        box.settle();
        assertEquals("TvSelectAreaActivity", front(box));
    }

    @Test
    public void allScansTheTypesInTurnUntilOneFindsChannels() throws Exception {
        // With only a type-6 service on air, the all-area scan fails each earlier type in turn,
        // reports that it is searching China and lists channel 060.
        Box box = Box.onAir("service|6|498000|601|60|6|China Six|CS TS|0|0|0|18.0|1|\n");
        box.start("TvSelectAreaActivity", Collections.emptyMap());
        box.click("selectAreaAll");
        String china = box.screen();
        assertTrue(china, china.contains("見つかりません。中国を検索しています…") && china.contains("060 | China Six"));

        // When a type-5 service is also on air, the search stops at ISDB-T and never reaches the
        // type-6 service.
        box = Box.onAir("service|5|474000|301|30|3|World|W TS|0|0|0|25.0|1|\n"
                + "service|6|498000|601|60|6|China Six|CS TS|0|0|0|18.0|1|\n");
        box.start("TvSelectAreaActivity", Collections.emptyMap());
        box.click("selectAreaAll");
        String isdbT = box.screen();
        assertTrue(isdbT, isdbT.contains("見つかりません。ISDB-Tを検索しています…") && isdbT.contains("030 | World") && !isdbT.contains("China"));
    }
}
