/*
 * Drives both programme guides on the Box with remote keys: the list guide opened by F8 on live
 * TV, and the grid guide started as an activity. The grid builds and updates on its own thread and
 * drops keys and scan reports meanwhile, so helpers such as built, move and jump poll and press
 * again until the grid has reacted. Programmes come from on-air rows or are written straight into
 * the tuner's epg_work.db with a following scan report. Buttons are found by walking the grid's
 * frame and reading each EventButton's TvEventInfo.
 */
package jp.co.garmetec.voguetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import box.Box;

/**
 * The programme guides as the remote control drives them on the box stand-in: the list guide
 * (F8 on live TV, no HDMI state here) and the grid guide (started as the system starts it). The
 * grid's own thread drops keys and scan reports while it updates, as on the box, so the tests
 * press again (as a viewer would) until the grid has taken them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /** Alpha (1024) has the sub-channel Alpha Sub (1025); Beta has no transport name. */
    private static final String SERVICES =
            "service|1|527143|1024|110|1|Alpha|Alpha TS|1432|0|1|30.0|1|\n"
            + "service|1|527143|1025|120|0|Alpha Sub|Alpha TS|1432|1024|1|30.0|1|\n"
            + "service|1|533143|1032|210|2|Beta||0|0|2|28.0|1|\n"
            + "service|1|557143|1056|410|4|Gamma|Gamma TS|0|0|3|22.0|1|\n";
    /**
     * Event rows give start and length in minutes from the moment the file is read. For example,
     * Alpha early starts 90 minutes ago, runs 45 minutes and has therefore ended, so no guide
     * shows it.
     */
    private static final String AIR = SERVICES
            + "event|1024|1|-90|45|0|Alpha early|Before now|\n"
            + "event|1024|2|-30|60|0|Alpha news|News of the day|Anchor: A. Tester\n"
            + "event|1024|3|30|30|3|Alpha drama|Episode 2|\n"
            + "event|1025|1|-30|120|1|Sub sports|Live match|\n"
            + "event|1032|1|-20|80|5|Beta quiz|Quiz show|\n"
            + "event|1032|2|60|60|6|Beta movie|A film|\n"
            + "event|1056|1|-10|40|2|Gamma info|Town news|Reporter: G. Tester\n";

    /** Drives the first-run wizard (English) on this on-air file to live TV. */
    private static Box live(String air) throws Exception {
        Box box = Box.onAir(air);
        box.launch();
        // DPAD_DOWN with DPAD_CENTER chooses English and runs the scan; BACK leaves the result for
        // live TV.
        box.key("DPAD_DOWN");
        box.key("DPAD_CENTER");
        box.key("BACK");
        return box;
    }

    private static void idle(Box box) {
        // Advancing the main looper by 200 ms runs delayed posts that settling alone would leave
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        box.settle();
    }

    private static int now() {
        // Minutes since the epoch, the same unit that found() writes as a start time and that the
        // grid's start and end times are compared in.
        return (int) (System.currentTimeMillis() / 60000);
    }

    /** Opens the grid guide over live TV and waits for its thread to focus a programme. */
    private static TvEventActivity grid(Box box) throws Exception {
        box.start("TvEventActivity", Collections.emptyMap());
        return built(box);
    }

    private static TvEventActivity built(Box box) throws Exception {
        // Polls at most 50 times at 0.1 s, about 5 s, for an EventButton to take focus. It returns
        // the front activity even if none did, so a later assertion fails instead.
        for (int i = 0; i < 50 && focused(box) == null; i++) box.waitSeconds(0.1);
        return (TvEventActivity) box.frontActivity();
    }

    private static TvEventInfo focused(Box box) {
        View view = box.frontActivity().getWindow().getDecorView().findFocus();
        // Null whenever focus is on anything other than a programme button.
        return view instanceof EventButton ? ((EventButton) view).getEventInfo() : null;
    }

    /** Presses the key until the focused programme changes (the grid drops keys while its thread updates). */
    private static TvEventInfo move(Box box, String key) throws InterruptedException {
        TvEventInfo before = focused(box);
        // The comparison is by identity, so any other TvEventInfo object counts as a move. At most
        // 20 presses are made, waiting 50 ms only after a press that changed nothing.
        for (int i = 0; i < 20 && focused(box) == before; i++) {
            box.key(key);
            if (focused(box) == before) box.waitSeconds(0.05);
        }
        return focused(box);
    }

    /** Presses a day-jump key until the grid has scrolled to y and taken its keys again. */
    private static void jump(Box box, String key, int y) throws Exception {
        View grid = box.frontActivity().findViewById(R.id.scroll_vertical);
        // Up to three presses, each waiting up to 5 s for the scroll to reach y. The final second
        // lets the grid's thread finish so it takes keys again.
        for (int i = 0; i < 3 && grid.getScrollY() != y; i++) {
            box.key(key);
            for (int t = 0; t < 50 && grid.getScrollY() != y; t++) box.waitSeconds(0.1);
        }
        box.waitSeconds(1);
    }

    /** The programme buttons of a service in the grid, by start. */
    private static List<EventButton> buttons(Box box, int serviceId) {
        ViewGroup frame = box.frontActivity().findViewById(R.id.layout);
        List<EventButton> list = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Every child of the frame is taken to be an EventButton; any other view would break
            // the cast.
            EventButton button = (EventButton) frame.getChildAt(i);
            if (button.getEventInfo().getServiceId() == serviceId) list.add(button);
        }
        // Subtracting the start times cannot overflow here, since they are minute counts far below
        // the int limit.
        list.sort((a, b) -> a.getEventInfo().getStartTime() - b.getEventInfo().getStartTime());
        return list;
    }

    private static EventButton button(Box box, int serviceId, String title) {
        for (EventButton button : buttons(box, serviceId)) {
            if (button.getEventInfo().getTitle().equals(title)) return button;
        }
        return null;
    }

    /** The tuner's programme database, which its event scan writes. */
    private static void epg(Box box, String sql, Object... args) {
        // The database is opened per statement and closed again, so each write is in the file
        // before the app reads it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(box.app.getFilesDir() + "/epg_work.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    /** What the tuner does when its scan finds a programme: the row in the database, then the report. */
    private static void found(Box box, int serviceId, int start, String title, int freq) {
        // Event id 99 with insert or replace lets a repeated report overwrite the same row instead
        // of adding another. The row ends 30 minutes after its start, and the following scan
        // report for the frequency is what makes the open guides reload.
        epg(box, "insert or replace into epg_t (type, service_id, event_id, starttime, endtime, title, category_id_large) values (1, ?, 99, ?, ?, ?, 4)",
                serviceId, now() + start, now() + start + 30, title);
        TvService.onEventScanStatus(box.service(TvService.class), 1, freq, 0);
        box.settle();
    }

    @Test
    public void listGuideShowsTheLastChannelFromNowAndTunesFromTheDetail() throws Exception {
        Box box = live(AIR);
        box.key("F8");
        idle(box);

        String screen = box.screen();
        String time = "[ \\d]\\d:\\d\\d";
        // The list opens on the last channel, Alpha, from the current programme: Alpha news is
        // focused and Alpha drama follows. The time pattern allows a leading space for one-digit
        // hours.
        assertTrue(screen, screen.matches("(?s)== TvSimpleEventActivity\n  Alpha\n >- " + time + " - " + time
                + " \\| Alpha news\n  - " + time + " - " + time + " \\| Alpha drama\n"));
        // DPAD_RIGHT runs Alpha, Beta, Gamma and wraps to Alpha, skipping the sub-channel;
        // DPAD_LEFT from Alpha wraps to Gamma.
        box.key("DPAD_RIGHT");
        assertTrue(box.screen().contains("  Beta\n >- "));
        box.key("DPAD_RIGHT");
        box.key("DPAD_RIGHT");
        assertTrue(box.screen().contains("  Alpha\n >- "));
        box.key("DPAD_LEFT");
        assertTrue(box.screen().contains("  Gamma\n >- "));

        // The detail dialog shows Gamma's channel 041, date, times, title and joined description;
        // DPAD_DOWN reaches Watch, which tunes live TV to Gamma.
        box.key("DPAD_CENTER");
        screen = box.screen();
        assertTrue(screen, screen.matches("(?s).*-- dialog\n  041\n  Gamma\n  \\d+月\\d+日\\(.\\)\n  \\d\\d:\\d\\d\n   - \n  \\d\\d:\\d\\d\n  Gamma info\n"
                + "  Town news  Reporter: G. Tester\n  \\[Watch\\]\n"));
        box.key("DPAD_DOWN");
        box.key("DPAD_CENTER");
        screen = box.screen();
        assertTrue(screen, screen.startsWith("== TvLiveActivity\n  041\n  Gamma\n"));
    }

    @Test
    public void gridGuideMovesBetweenProgrammesJumpsDaysAndTunesFromTheDetail() throws Exception {
        Box box = live(AIR);
        TvEventActivity guide = grid(box);

        String screen = box.screen();
        // Column heads use the transport name where one is set and fall back to the service name,
        // as with Beta.
        assertTrue(screen, screen.contains("  Alpha TS\n  Beta\n  Gamma TS\n"));
        assertTrue(screen, screen.matches("(?s).*\n  \\d+ 時\n.*"));
        assertEquals("Alpha news", focused(box).getTitle());
        assertEquals("Alpha drama", move(box, "DPAD_DOWN").getTitle());
        // The grid gives 220 pixels to an hour, so the 30-minute Alpha drama is 220 * 30 / 60 =
        // 110 pixels high.
        assertEquals(220 * 30 / 60, guide.getWindow().getDecorView().findFocus().getLayoutParams().height);
        assertEquals("Sub sports", move(box, "DPAD_RIGHT").getTitle());
        assertEquals("Beta quiz", move(box, "DPAD_RIGHT").getTitle());

        TextView title = guide.findViewById(R.id.channelTitle);
        // Key 2 scrolls one day, 220 * 24 = 5280 pixels, and the title shows the date 24 * 60
        // minutes on; key 1 returns to 0 and today.
        jump(box, "2", 220 * 24);
        assertEquals("Terrestrial " + DateFormatUtil.formatDate(now() + 24 * 60), title.getText().toString());
        jump(box, "1", 0);
        assertEquals("Terrestrial " + DateFormatUtil.formatDate(now()), title.getText().toString());

        // DPAD_CENTER is pressed until the dialog appears because the grid may drop presses while
        // it updates.
        for (int i = 0; i < 20 && box.frontDialog() == null; i++) {
            box.key("DPAD_CENTER");
            box.waitSeconds(0.05);
        }
        screen = box.screen();
        assertTrue(screen, screen.matches("(?s).*-- dialog\n  地デジ 021\n  Beta\n  .+\n  \\d\\d:\\d\\d ～ \\d\\d:\\d\\d\n"
                + "  Beta quiz\n  Quiz show\n >\\[Watch\\]\n"));
        box.key("DPAD_CENTER");
        screen = box.screen();
        assertTrue(screen, screen.startsWith("== TvLiveActivity\n  021\n  Beta\n"));
    }

    @Test
    public void listGuideWithoutChannelsLeavesTheChannelKeys() throws Exception {
        // With nothing on air there are no channels, and DPAD_LEFT or DPAD_RIGHT must leave the
        // empty guide as it is.
        Box box = Box.onAir("");
        box.start("TvSimpleEventActivity", Collections.emptyMap());
        box.key("DPAD_LEFT");
        box.key("DPAD_RIGHT");
        assertEquals("== TvSimpleEventActivity\n", box.screen());
    }

    @Test
    public void gridTakesItsKeysAgainAfterAnotherScreenWasOverIt() throws Exception {
        Box box = live(AIR);
        TvEventActivity guide = grid(box);
        // Another screen is put over the grid and closed again; the grid must refocus the current
        // programme and take day jumps as before.
        box.start("TvUpdateActivity", Collections.emptyMap());
        box.key("BACK");
        built(box);
        assertEquals("Alpha news", focused(box).getTitle());

        jump(box, "2", 220 * 24);
        TextView title = guide.findViewById(R.id.channelTitle);
        assertEquals("Terrestrial " + DateFormatUtil.formatDate(now() + 24 * 60), title.getText().toString());
    }

    @Test
    public void programmesTheEventScanFindsAppearInTheOpenGuides() throws Exception {
        Box box = live(AIR);
        box.key("F8");
        idle(box);
        // The list guide reloads on the scan report and shows the new Alpha programme an hour from
        // now.
        found(box, 1024, 60, "Alpha late", 527143);
        idle(box);
        assertTrue(box.screen().contains(" | Alpha late\n"));

        box.key("BACK");
        grid(box);
        // The grid may drop a report while its thread updates, so the report is sent up to three
        // times, each followed by about 2 s of polling.
        for (int i = 0; i < 3 && button(box, 1056, "Gamma late") == null; i++) {
            found(box, 1056, 200, "Gamma late", 557143);
            for (int t = 0; t < 20 && button(box, 1056, "Gamma late") == null; t++) box.waitSeconds(0.1);
        }
        // The new 30-minute programme gets the same 110-pixel height as one from the air file.
        assertEquals(220 * 30 / 60, button(box, 1056, "Gamma late").getLayoutParams().height);
    }

    @Test
    public void reusedButtonOfAShortProgrammeDrawsNoEarlierDescription() {
        // One button is reused for a 120-minute programme and then a 30-minute one.
        EventButton button = new EventButton(RuntimeEnvironment.getApplication(), 0);
        button.setLayoutParams(new FrameLayout.LayoutParams(304, 440));
        button.layout(0, 0, 304, 440);
        TvEventInfo movie = new TvEventInfo();
        movie.setStartTime(600);
        movie.setEndTime(720);
        movie.setTitle("Movie");
        movie.setDescription("A long film");
        button.setEventInfo(movie, 304);
        TvEventInfo news = new TvEventInfo();
        news.setStartTime(725);
        news.setEndTime(755);
        news.setTitle("News");
        news.setDescription("Short news");
        button.setEventInfo(news, 304);

        List<String> drawn = new ArrayList<>();
        button.draw(new Canvas(Bitmap.createBitmap(304, 440, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // Only the start minute and the title are drawn. 725 minutes is 12 hours and 5 minutes, so
        // the minute shows as 05, and neither description appears.
        assertEquals(Arrays.asList("05", "News"), drawn);
    }

    @Test
    public void listGuideWindowRunsFromNowToSixInTheMorningAfterTheNextNineHours() throws Exception {
        int now = now();
        // end is the day boundary after now plus 9 hours, less 180 minutes, counted from now. For
        // example, 600 minutes into a day: 600 + 540 = 1140 stays in that day, so end = 1440 - 180
        // - 600 = 660.
        int end = ((now + 9 * 60) / (24 * 60) + 1) * 24 * 60 - 3 * 60 - now;
        Box box = live(SERVICES + "event|1024|1|-60|50|0|Ended||\n"
                + "event|1024|2|" + (end - 20) + "|30|0|Last in||\n"
                + "event|1024|3|" + (end + 10) + "|30|0|First out||\n");
        box.key("F8");
        idle(box);

        String screen = box.screen();
        // Last in starts 20 minutes before end and is kept; First out starts 10 minutes after it
        // and is left out, and Ended is past.
        assertTrue(screen, screen.matches("(?s)== TvSimpleEventActivity\n  Alpha\n >- .* \\| Last in\n"));
    }

    @Test
    public void gridFillsGapsCutAtWholeHoursAndSpreadsSharedEventsOverSubChannels() throws Exception {
        Box box = live(SERVICES + "event|1024|1|-10|40|0|Before||\n"
                + "event|1024|2|170|60|0|After||\n"
                + "event|1024|3|240|60|0|Shared||\n"
                + "event|1025|1|250|30|1|Hidden||\n"
                + "event|1025|2|300|30|1|Sub after||\n");
        box.start("TvEventActivity", Collections.emptyMap());
        // The programme named Shared is marked as shared in the database before the grid's thread
        // finishes building.
        epg(box, "update epg_t set share_count = 1 where title = 'Shared'");
        built(box);

        List<EventButton> main = buttons(box, 1024);
        int gapEnd = button(box, 1024, "After").getEventInfo().getStartTime();
        // Between Before and After the grid inserts filler entries of category -1. Each begins
        // where the previous one ends and stops at the next whole hour or at After's start; for
        // example, a gap from 10:20 to 12:40 becomes 10:20 to 11:00, 11:00 to 12:00 and 12:00 to
        // 12:40.
        for (int i = main.indexOf(button(box, 1024, "Before")) + 1; main.get(i).getEventInfo().getStartTime() < gapEnd; i++) {
            TvEventInfo gap = main.get(i).getEventInfo();
            assertEquals(-1, gap.getCategoryIdLarge());
            assertEquals(main.get(i - 1).getEventInfo().getEndTime(), gap.getStartTime());
            assertEquals(Math.min((gap.getStartTime() / 60 + 1) * 60, gapEnd), gap.getEndTime());
        }

        TvEventInfo shared = button(box, 1024, "Shared").getEventInfo();
        // The shared programme spans the parent and its sub-channel at 304 pixels, while an
        // ordinary parent programme is 152 pixels wide.
        assertEquals(304, button(box, 1024, "Shared").getLayoutParams().width);
        assertEquals(152, button(box, 1024, "After").getLayoutParams().width);
        // Hidden, which lies inside Shared's time, is dropped from the sub-channel. Its remaining
        // entries stay clear of Shared, and one of them ends exactly where Shared starts.
        assertNull(button(box, 1025, "Hidden"));
        List<Integer> subEnds = new ArrayList<>();
        for (EventButton sub : buttons(box, 1025)) {
            TvEventInfo info = sub.getEventInfo();
            assertTrue(info.getEndTime() <= shared.getStartTime() || info.getStartTime() >= shared.getEndTime());
            subEnds.add(info.getEndTime());
        }
        assertTrue(subEnds.contains(shared.getStartTime()));
    }

    @Test
    public void dayJumpsStopAtTheFirstAndTheLastDay() throws Exception {
        Box box = live(AIR);
        TvEventActivity guide = grid(box);
        View grid = guide.findViewById(R.id.scroll_vertical);

        // On the first day key 1 does not scroll, and the grid still moves focus afterwards.
        box.key("1");
        assertEquals(0, grid.getScrollY());
        assertEquals("Alpha drama", move(box, "DPAD_DOWN").getTitle());

        // Where the jumps end: the last hours of the week on screen, focus on the last of them.
        int end = 220 * (7 * 24 - 4);
        grid.scrollTo(0, end);
        box.waitSeconds(0.5);
        List<EventButton> alpha = buttons(box, 1024);
        alpha.get(alpha.size() - 1).requestFocus();
        // Key 2 on the last day leaves the scroll where it is, and DPAD_UP still moves focus off
        // the last programme.
        box.key("2");
        assertEquals(end, grid.getScrollY());
        assertNotEquals(alpha.get(alpha.size() - 1).getEventInfo(), move(box, "DPAD_UP"));
    }
}
