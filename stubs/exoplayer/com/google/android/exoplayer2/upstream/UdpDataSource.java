/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2.upstream;

/** Reads the packets of a UDP stream. */
public final class UdpDataSource implements DataSource {
    public UdpDataSource() {
    }
}
