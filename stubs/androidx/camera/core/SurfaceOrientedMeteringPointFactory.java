// Stand-in for CameraX's androidx.camera.core.SurfaceOrientedMeteringPointFactory (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Makes metering points from coordinates on a surface of the given size. */
public class SurfaceOrientedMeteringPointFactory {
    private final float width;
    private final float height;

    public SurfaceOrientedMeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x / width, y / height);
    }
}
