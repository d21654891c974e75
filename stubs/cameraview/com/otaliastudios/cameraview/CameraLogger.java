/* Stand-in for com.otaliastudios.cameraview 1.x: see CameraView. */
package com.otaliastudios.cameraview;

public class CameraLogger {
    public static final int LEVEL_VERBOSE = 0;
    public static int level = LEVEL_VERBOSE;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
