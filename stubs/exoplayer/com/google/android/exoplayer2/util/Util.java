/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class Util {
    private Util() {
    }

    /** The stream type told by the extension of the URI's path. */
    public static int inferContentType(Uri uri) {
        // Lowercases by the default locale; ExoPlayer's lowercases locale-invariantly.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (path.matches(".*\\.isml?(/manifest)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
