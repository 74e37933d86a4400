/*
 * Runs TvEnvDatabase and TvChannelDatabase on the SQLite files from the app's assets. Each file is
 * copied into a fresh temporary folder, so no test shares or changes the shipped files. The
 * settings test reads every key with its shipped default, writes a distinct value and reopens the
 * database to prove the write persisted. The channel tests seed rows with plain SQL, then check
 * the list order, the remote-key move and the way updateChannelInfo spreads the enable flag.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TvEnvDatabase and TvChannelDatabase on the databases the app ships, copied from the assets into
 * a folder as TvService copies them into its files folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Each test gets a new empty folder that is deleted afterwards, so seeded rows never leak
     * between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the folder, not the file, because the database classes take a directory and add the
     * file name themselves. Copying the same file twice in one test would throw, since Files.copy
     * does not overwrite.
     */
    private String copied(String file) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("database/" + file)) {
            Files.copy(in, new File(folder.getRoot(), file).toPath());
        }
        return folder.getRoot().getAbsolutePath();
    }

    @Test
    public void everySettingTvServiceKeepsIsStoredAndReadBack() throws IOException {
        // Each name TvService reads or writes, with the default it reads with.
        Object[][] settings = {
            {"production_mode", 0}, {"channel_type", 0}, {"frequency", 0}, {"service_id", 0},
            {"boot_mode", 0}, {"screen_on_proc", 0}, {"screen_on_min", 540}, {"screen_off_min", 1080},
            {"emergency_mode", 0}, {"emergency_time", 0}, {"emergency_channel_type", 1},
            {"emergency_channel_no", 1024}, {"emergency_bs_channel_no", 101}, {"emergency_cs_channel_no", 55},
        };
        String dir = copied("env.db");
        TvEnvDatabase env = new TvEnvDatabase(dir);
        for (int i = 0; i < settings.length; i++) {
            // The fallback -1 differs from every expected default, so a missing row fails instead
            // of passing on the default. Each key then gets a distinct value, from production_mode
            // 2000 to emergency_cs_channel_no 2013.
            assertEquals((String) settings[i][0], settings[i][1], env.getIntParam((String) settings[i][0], -1));
            env.setIntParam((String) settings[i][0], 2000 + i);
        }
        // A second instance on the same folder proves the values reached the file and were not
        // only held in the first object.
        TvEnvDatabase reopened = new TvEnvDatabase(dir);
        for (int i = 0; i < settings.length; i++) {
            assertEquals((String) settings[i][0], 2000 + i, reopened.getIntParam((String) settings[i][0], -1));
        }
    }

    /**
     * By space and channel number: 20, 10 with its sub-channels 11 and 12, 30 (disabled), then 5 on
     * space 1. Service 40 is not of service type 1.
     */
    private TvChannelDatabase channels() throws IOException {
        String dir = copied("channel_t_work.db");
        // The seed rows are written straight into the copied file and the file is closed before
        // TvChannelDatabase opens it, so the class sees them as shipped data.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/channel_t_work.db", null, SQLiteDatabase.OPEN_READWRITE);
        Object[][] rows = {
            // service_type, space, service_id, channel_no, sub_channel_no, remokon, enable
            {1, 0, 20, 5, 0, 1, 1}, {1, 0, 10, 10, 0, 2, 1}, {1, 0, 30, 25, 0, 3, 0},
            {1, 0, 11, 30, 10, 0, 1}, {1, 0, 12, 35, 10, 0, 1}, {1, 1, 5, 1, 0, 4, 1}, {2, 0, 40, 2, 0, 5, 1},
        };
        for (Object[] row : rows) {
            db.execSQL("insert into channeltbl (service_type, space, service_id, channel_no, sub_channel_no, remokon, enable)"
                    + " values (?, ?, ?, ?, ?, ?, ?)", row);
        }
        db.close();
        return new TvChannelDatabase(dir);
    }

    private static List<Integer> ids(TvChannelInfo[] list) {
        List<Integer> ids = new ArrayList<>();
        for (TvChannelInfo info : list) ids.add(info.getServiceId());
        return ids;
    }

    private static TvChannelInfo channel(TvChannelDatabase db, int serviceId) {
        for (TvChannelInfo info : db.getAllChannelList()) {
            if (info.getServiceId() == serviceId) return info;
        }
        return null;
    }

    @Test
    public void channelListKeepsEnabledRowsWithSubChannelsBehindTheirParent() throws IOException {
        // Order by channel number would give 5, 10, 30, 35, but the sub-channels 11 and 12
        // (sub_channel_no 10) follow their parent 10 even where their own numbers are higher.
        // Service 30 is left out because it is disabled, and 40 because its service type is 2.
        assertEquals(Arrays.asList(20, 10, 11, 12, 5), ids(channels().getChannelList()));
    }

    @Test
    public void updateChannelInfoMovesTheRemoteKey() throws IOException {
        TvChannelDatabase db = channels();
        TvChannelInfo info = channel(db, 30);
        info.setRemokonNo(1);
        info.setEnable(1);

        // Remote key 1 was held by service 20, so giving it to 30 takes it from 20 (now 0).
        // Service 10 keeps 2, and the now enabled 30 appears after the sub-channels 11 and 12 even
        // though its channel number 25 is lower than theirs.
        db.updateChannelInfo(info);

        assertEquals(0, channel(db, 20).getRemokonNo());
        assertEquals(1, channel(db, 30).getRemokonNo());
        assertEquals(2, channel(db, 10).getRemokonNo());
        assertEquals(Arrays.asList(20, 10, 11, 12, 30, 5), ids(db.getChannelList()));
    }

    @Test
    public void updateChannelInfoSpreadsEnableToParentAndSubChannels() throws IOException {
        TvChannelDatabase db = channels();
        TvChannelInfo parent = channel(db, 10);
        parent.setEnable(0);
        // Disabling the parent hides 10, 11 and 12 together; re-enabling only sub-channel 11
        // brings all three back.
        db.updateChannelInfo(parent);
        assertEquals(Arrays.asList(20, 5), ids(db.getChannelList()));

        TvChannelInfo sub = channel(db, 11);
        sub.setEnable(1);
        db.updateChannelInfo(sub);
        assertEquals(Arrays.asList(20, 10, 11, 12, 5), ids(db.getChannelList()));
    }
}
