// Stand-in for CameraX's androidx.camera.core.CameraControl (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/** Torch and focus of a bound camera; both fail while the camera is not open. */
public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action);
}
