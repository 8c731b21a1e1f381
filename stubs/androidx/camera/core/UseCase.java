// Stand-in for CameraX's androidx.camera.core.UseCase (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/**
 * Base of Preview, ImageAnalysis and ImageCapture. ProcessCameraProvider attaches a use case to the
 * virtual camera when binding it and marks it active while its lifecycle is at least STARTED.
 */
public abstract class UseCase {
    private volatile VirtualCamera camera;
    private volatile boolean active;

    /** Called by ProcessCameraProvider on binding (camera) and unbinding (null). */
    public final void attach(VirtualCamera camera) {
        this.camera = camera;
        if (camera == null) active = false;
        onStateChanged();
    }

    /** Called by ProcessCameraProvider as the bound lifecycle starts and stops. */
    public final void setActive(boolean active) {
        this.active = active && camera != null;
        onStateChanged();
    }

    public final VirtualCamera getCamera() {
        return camera;
    }

    final boolean isActive() {
        return active;
    }

    /** Preview and ImageAnalysis start or stop their streams here. */
    void onStateChanged() {
    }
}
