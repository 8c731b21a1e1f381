// Stand-in for CameraX's androidx.camera.core.ImageCaptureException (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Why a takePicture call failed. */
public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
