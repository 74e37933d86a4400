/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {
    private final Uri uri;

    private SsMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        private final SsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri uri) {
            // Drops both factories and keeps only the URI; ExoPlayer loads the manifest and chunks
            // through them.
            return new SsMediaSource(uri);
        }
    }
}
