/*
 * Checks that the DISP_LANG preference chooses the language of the scan start screen. The value is
 * committed before each start of TvStartScanActivity, so the second start reads 1 rather than 0.
 * The screen text must hold both the prompt and the bracketed title in that language.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import box.Box;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void dispLangZeroShowsJapaneseAndOneEnglish() throws Exception {
        Box box = new Box();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(box.app);

        pref.edit().putInt("DISP_LANG", 0).commit();
        box.start("TvStartScanActivity", Collections.emptyMap());
        String japanese = box.screen();
        assertTrue(japanese, japanese.contains("受信できるチャンネルを検索します。") && japanese.contains("[チャンネルスキャン]"));

        pref.edit().putInt("DISP_LANG", 1).commit();
        box.start("TvStartScanActivity", Collections.emptyMap());
        String english = box.screen();
        assertTrue(english, english.contains("Scan for the channels you can receive.") && english.contains("[Channel scan]"));
    }
}
