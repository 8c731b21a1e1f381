// Stand-in for CameraX's androidx.camera.core.MeteringPoint (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** A focus/metering point, normalised to 0..1 of the surface it was made for. */
public class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
