// Stand-in for CameraX's androidx.camera.core.ImageCaptureException (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Why a takePicture call failed: one of ImageCapture.ERROR_*. */
public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
