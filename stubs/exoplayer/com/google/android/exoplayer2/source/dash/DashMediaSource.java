/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {
    private final Uri uri;

    private DashMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        private final DashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            // Drops both factories and keeps only the URI; ExoPlayer would use them to load the
            // manifest and chunks.
            return new DashMediaSource(uri);
        }
    }
}
