/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2.upstream;

/** Reads over HTTP with the given user agent. */
public class DefaultHttpDataSource implements DataSource {
    private final String userAgent;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }
}
