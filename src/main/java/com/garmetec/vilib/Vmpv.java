/*
 * Activity that plays one media URI with ExoPlayer, reading the URI and a media type number from
 * the intent extras "URI" and "MT". A player is created on start or resume and released on stop,
 * or on pause outside picture-in-picture. releasePlayer saves window, position and play flag into
 * fields that the next initializePlayer applies to its new player, so playback continues where it
 * stopped. The type number selects which build method makes the media source. When the user leaves
 * the activity it switches to picture-in-picture.
 */
package com.garmetec.vilib;

import android.app.PictureInPictureParams;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.Util;

public class Vmpv extends AppCompatActivity {

    private static final String TAG = "Vmpv";
    private PlayerView playerView;
    private SimpleExoPlayer player;

    /**
     * These starting values make the first player begin at the start of window 0 and play as soon
     * as it is ready.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private int mediaType;
    private String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmpv);

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when "MT" is missing, which makes initializePlayer infer the type from
        // the URI.
        mediaType=extras.getInt("MT");
        uri=extras.getString("URI");

        playerView = findViewById(R.id.video_view);

    }

    @Override
    public void onUserLeaveHint() {
        // Entering picture-in-picture here keeps the video showing after the user leaves, and
        // onPause then skips the release.
        enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both call initializePlayer; when both run, the second call keeps
        // the player the first one made and prepares it again with a fresh source.
        initializePlayer(mediaType, uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializePlayer(mediaType, uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        // In picture-in-picture the paused activity keeps playing, and onStop releases the player.
        // Otherwise releasePlayer saves the position first, and the second release in onStop
        // finds player null and does nothing.
        if (!isInPictureInPictureMode()) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    /*
    * media type:
    * 0 : inferred from the URI
    * 1 : DASH
    * 2 : HLS
    * 3 : SmoothStreaming
    * 4 : UDP
    * other : progressive
    * */
    private void initializePlayer(int mType, String uri) {
        // The saved window, position and play flag are applied only when a new player is created,
        // and preparing keeps that position.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
        }

        // Type 0 is resolved from the URI: for example a path ending in .m3u8 is inferred as HLS
        // and becomes 2, and anything not DASH, HLS or SmoothStreaming becomes 5, which the switch
        // handles as progressive. UDP (4) is never inferred and has to be passed explicitly.
        if (mType == 0)
        {
            int contentType = Util.inferContentType(Uri.parse(uri));

            if(contentType == C.TYPE_DASH)
            {
                mType = 1;
            }
            else if(contentType == C.TYPE_HLS)
            {
                mType = 2;
            }
            else if(contentType == C.TYPE_SS)
            {
                mType = 3;
            }
            else
            {
                mType = 5;
            }
        }

        MediaSource mediaSource;

        switch (mType)
        {
        case 1:
            mediaSource = buildDashMediaSource(Uri.parse(uri));
            break;
        case 2:
            mediaSource = buildHlsMediaSource(Uri.parse(uri));
            break;
        case 3:
            mediaSource = buildSsMediaSource(Uri.parse(uri));
            break;
        case 4:
            mediaSource = buildUdpMediaSource(Uri.parse(uri));
            break;
        default:
            mediaSource = buildProgressiveMediaSource(Uri.parse(uri));
        }
        player.prepare(mediaSource, false, false);
    }

    /**
     * Saves where playback stood, releases the player and clears the field, so the next
     * initializePlayer builds a new player; a second call with no player does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    private MediaSource buildDashMediaSource(Uri uri) {
        // Every HTTP source in this class sends the user agent "vogue".
        DataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory("vogue");

        // The manifest is fetched through httpDataSourceFactory and the media chunks through a
        // second HTTP factory of the same kind.
        DashChunkSource.Factory dashChunkSourceFactory =  new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory("vogue"));
        return new DashMediaSource.Factory(dashChunkSourceFactory, httpDataSourceFactory).createMediaSource(uri);
    }

    private MediaSource buildHlsMediaSource(Uri uri) {
        DataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory("vogue");

        return new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
    }

    private MediaSource buildSsMediaSource(Uri uri) {
        DataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory("vogue");

        // As for DASH, manifest and chunks use separate HTTP factories.
        SsChunkSource.Factory ssChunkSourceFactory =  new DefaultSsChunkSource.Factory(new DefaultHttpDataSourceFactory("vogue"));

        return new SsMediaSource.Factory(ssChunkSourceFactory, httpDataSourceFactory).createMediaSource(uri);
    }

    private MediaSource buildUdpMediaSource(Uri uri)
    {
        // The stream is read straight from the socket, as one progressive stream.
        return new ProgressiveMediaSource.Factory(() -> new UdpDataSource()).createMediaSource(uri);
    }

    /**
     * Reached for type 5, for any number above 4 and for negative numbers; the URI is read as one
     * stream through the HTTP data source.
     */
    private MediaSource buildProgressiveMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("vogue")).createMediaSource(uri);
    }
}
