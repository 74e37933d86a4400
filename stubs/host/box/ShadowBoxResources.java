/*
 * The box's resources under Robolectric: a TV box has no touch screen, and its system image says
 * so in config_defaultInTouchMode (false). The framework Robolectric runs says true, and a view
 * that is not yet in a window takes its touch mode from there, so every requestFocus() that a
 * screen makes before its dialog shows would be refused. The rest is Android's own. Registered in
 * robolectric.properties, for the tests and the start alike.
 */
package box;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowBoxResources extends ShadowResources {
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        // config_defaultInTouchMode always reads false here, while Android's Resources returns the
        // value from its resource table; every other id goes through to the real getBoolean.
        return id != com.android.internal.R.bool.config_defaultInTouchMode
                && reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
