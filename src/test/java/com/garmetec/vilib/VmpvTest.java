/*
 * Exercises Vmpv, the player activity that VIapi.setMPstart opens for a result. The tests check
 * which ExoPlayer media source each type and URI produce, that setMPstop ends playback, and that
 * the position and the player outlive pausing and picture-in-picture. play() repeats the host's
 * launch by taking the started intent and building Vmpv from it. source() reads private fields by
 * reflection, so these tests depend on the field names player and mediaSource.
 */
package com.garmetec.vilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import box.Box;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VmpvTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VIapi api = new VIapi(activity);

    /** Vmpv as the host opens it for setMPstart: created, started and resumed. */
    private ActivityController<Vmpv> play(int type, String uri) {
        api.setMPstart(activity, type, uri);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Every play() call also checks that the launch uses request code 1000.
        assertEquals(1000, started.requestCode);
        return Robolectric.buildActivity(Vmpv.class, started.intent).setup();
    }

    private static MediaSource source(Vmpv vmpv) {
        // The outer read takes Vmpv's player field and the inner one takes mediaSource from the
        // object held there.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(vmpv, "player"), "mediaSource");
    }

    @Test
    public void setMPstartPlaysTheStreamUntilSetMPstopAndLeavingEntersPictureInPicture() throws Exception {
        Box box = new Box();
        // A real caller activity on the box lets Vmpv stack above it, so the test can check the
        // return to that caller.
        box.start("TvStartScanActivity", Collections.emptyMap());
        Activity caller = box.frontActivity();
        VIapi vi = new VIapi(caller);
        vi.setMPstart(caller, 0, "http://example.com/live/index.m3u8");
        box.settle();

        // After settling, Vmpv is the front activity that the caller's setMPstart started.
        Vmpv vmpv = (Vmpv) box.frontActivity();
        SimpleExoPlayer player = ReflectionHelpers.getField(vmpv, "player");
        assertTrue(player.getPlayWhenReady());
        assertTrue(source(vmpv) instanceof HlsMediaSource);
        assertEquals(Uri.parse("http://example.com/live/index.m3u8"), ReflectionHelpers.getField(source(vmpv), "uri"));
        vmpv.onUserLeaveHint();
        assertTrue(vmpv.isInPictureInPictureMode());

        // setMPstop finishes Vmpv: the caller is on top again and the player field is null, which
        // shows the player was released.
        vi.setMPstop(caller);
        box.settle();
        assertSame(caller, box.frontActivity());
        assertNull(ReflectionHelpers.getField(vmpv, "player"));
    }

    @Test
    public void mediaTypeChoosesTheSourceAndTypeZeroInfersItFromTheUri() {
        // Each row holds a type, a URI and the expected source class. Type 0 chooses by URI: .mpd
        // gives DASH, .ism/Manifest gives Smooth Streaming and anything else is progressive. Types
        // 1, 2 and 3 force DASH, HLS and Smooth Streaming whatever the URI, while types 4 and 5
        // give progressive.
        Object[][] cases = {
                {0, "http://example.com/vod/manifest.mpd", DashMediaSource.class},
                {0, "http://example.com/vod/Video.ism/Manifest", SsMediaSource.class},
                {0, "http://example.com/vod/clip.mp4", ProgressiveMediaSource.class},
                {5, "http://example.com/vod/clip.mp4", ProgressiveMediaSource.class},
                {4, "udp://239.0.0.1:1234", ProgressiveMediaSource.class},
                {1, "http://example.com/vod/clip.mp4", DashMediaSource.class},
                {2, "http://example.com/vod/clip.mp4", HlsMediaSource.class},
                {3, "http://example.com/vod/clip.mp4", SsMediaSource.class},
        };
        for (Object[] c : cases) {
            // The URI is the assertion message, so a failure names its row.
            assertEquals((String) c[1], c[2], source(play((Integer) c[0], (String) c[1]).get()).getClass());
        }
        // A UDP stream is read from its socket.
        DataSource.Factory udp = ReflectionHelpers.getField(source(play(4, "udp://239.0.0.1:1234").get()), "dataSourceFactory");
        assertTrue(udp.createDataSource() instanceof UdpDataSource);
    }

    @Test
    public void playbackResumesWhereItStoppedAndGoesOnInPictureInPicture() {
        ActivityController<Vmpv> controller = play(0, "http://example.com/vod/clip.mp4");
        Vmpv vmpv = controller.get();
        SimpleExoPlayer player = ReflectionHelpers.getField(vmpv, "player");
        // Seeking to 5000 ms makes it look as if playback had advanced.
        player.seekTo(0, 5000);  // as playback goes on

        // The whole background and foreground cycle is run, and the player is read again because
        // the field may hold a new instance afterwards; 5000 ms means playback resumes where it
        // stopped.
        controller.pause().stop().restart().resume();
        player = ReflectionHelpers.getField(vmpv, "player");
        assertEquals(5000, player.getCurrentPosition());

        vmpv.onUserLeaveHint();
        // In picture-in-picture, pausing keeps the same player instance and source, so playback
        // goes on.
        controller.pause();
        assertSame(player, ReflectionHelpers.getField(vmpv, "player"));
        assertTrue(source(vmpv) instanceof ProgressiveMediaSource);
    }
}
