/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2.upstream;

/**
 * Declares no open, read or close, unlike ExoPlayer's DataSource.
 */
public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
