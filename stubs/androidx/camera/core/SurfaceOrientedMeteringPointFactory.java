// Stand-in for CameraX's androidx.camera.core.SurfaceOrientedMeteringPointFactory (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Makes metering points from coordinates on a surface of the given size. */
public class SurfaceOrientedMeteringPointFactory {
    public SurfaceOrientedMeteringPointFactory(float width, float height) {
    }

    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
