/* Stand-in for com.otaliastudios.cameraview 1.x: see CameraView. */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
