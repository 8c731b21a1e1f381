// Stand-in for CameraX's androidx.camera.core.Camera (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** A bound camera, as bindToLifecycle returns it. */
public interface Camera {
    CameraControl getCameraControl();
}
