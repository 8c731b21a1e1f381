// Stand-in for CameraX's androidx.camera.core.AspectRatio (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Aspect ratios a use case may ask for; the virtual camera has one size, the picture's own. */
public final class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
