// Stand-in for CameraX's androidx.camera.core.ImageCapture (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Takes a picture: the virtual camera writes what it sees (the picture file, or a grey frame) to
 * the requested file, off the calling thread, then calls back on the given executor. The flash mode
 * and target rotation are kept (the virtual scene is lit and upright either way), and the picture is
 * never mirrored.
 */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private volatile int flashMode;
    private volatile int targetRotation;

    private ImageCapture(Builder b) {
        flashMode = b.flashMode;
        targetRotation = b.targetRotation;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        VirtualCamera camera = getCamera();
        boolean open = isActive();
        VirtualCamera.later(() -> {
            try {
                if (camera == null || !open) {
                    throw new ImageCaptureException("Not bound to a valid Camera", null);
                }
                try {
                    camera.writePicture(options.file);
                } catch (IOException e) {
                    throw new ImageCaptureException("Failed to write " + options.file, e);
                }
                OutputFileResults results = new OutputFileResults();
                executor.execute(() -> callback.onImageSaved(results));
            } catch (ImageCaptureException e) {
                executor.execute(() -> callback.onError(e));
            }
        }, 0);
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /** How the saved picture is oriented (the virtual camera never mirrors it). */
    public static final class Metadata {
        private boolean reversedHorizontal;

        public boolean isReversedHorizontal() {
            return reversedHorizontal;
        }

        public void setReversedHorizontal(boolean reversedHorizontal) {
            this.reversedHorizontal = reversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Metadata metadata) {
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        OutputFileResults() {
        }
    }

    public static final class Builder {
        private int flashMode = FLASH_MODE_OFF;
        private int targetRotation;

        /** Both modes give the same picture: the scene is a still file. */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        /** The virtual camera has one size, the picture's: every requested size resolves to it. */
        public Builder setTargetResolution(android.util.Size size) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
