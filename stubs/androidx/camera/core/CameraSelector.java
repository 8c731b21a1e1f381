// Stand-in for CameraX's androidx.camera.core.CameraSelector (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Picks a camera by lens facing; null facing accepts any camera. */
public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_BACK_CAMERA =
            new Builder().requireLensFacing(LENS_FACING_BACK).build();

    final Integer lensFacing;

    private CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** True when the selector accepts a camera facing [facing]. */
    public boolean accepts(int facing) {
        return lensFacing == null || lensFacing == facing;
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
