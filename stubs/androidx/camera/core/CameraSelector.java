// Stand-in for CameraX's androidx.camera.core.CameraSelector (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Picks a camera by lens facing; the app asks only for the back one, the device's only camera. */
public final class CameraSelector {
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }

    public static final class Builder {
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return DEFAULT_BACK_CAMERA;
        }
    }
}
