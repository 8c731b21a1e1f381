// Stand-in for CameraX's androidx.camera.core.MeteringPoint (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** A focus point, as SurfaceOrientedMeteringPointFactory makes it. */
public class MeteringPoint {
    MeteringPoint() {
    }
}
