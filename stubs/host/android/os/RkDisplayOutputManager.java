/*
 * Stand-in for the display output manager of the box's system image, which the app's display
 * dialogs reach by reflection (ReflectUtils): just the member they call. It keeps the overscan
 * scale it is given for each display and side.
 */
package android.os;

public class RkDisplayOutputManager {
    /** The last scale set, by display and side. */
    public static final int[][] overScan = new int[2][2];

    public void setOverScan(int display, int side, int scale) {
        overScan[display][side] = scale;
    }
}
