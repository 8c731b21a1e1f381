// Stand-in for CameraX's androidx.camera.core.Preview (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows what the camera sees on a SurfaceProvider (a PreviewView): the picture, as a Bitmap, on
 * the main thread; it is shown again whenever the picture changes while the preview is active.
 */
public final class Preview extends UseCase {
    /** Where the preview frames go; PreviewView provides one. */
    public interface SurfaceProvider {
        /** Shows [frame]; called on the main thread. */
        void showFrame(Bitmap frame);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile SurfaceProvider surfaceProvider;
    private VirtualCamera.Picture shown;
    private boolean polling;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
        synchronized (this) {
            shown = null;
        }
        refresh();
    }

    @Override
    void onStateChanged() {
        refresh();
    }

    /** Posts the picture when it differs from the one shown, and looks again a little later. */
    private void refresh() {
        SurfaceProvider provider = surfaceProvider;
        if (!isActive() || provider == null) return;
        VirtualCamera.Picture picture = VirtualCamera.picture();
        synchronized (this) {
            if (picture != shown) {
                shown = picture;
                MAIN.post(() -> {
                    if (isActive() && surfaceProvider == provider) provider.showFrame(picture.toBitmap());
                });
            }
            if (polling) return;
            polling = true;
        }
        VirtualCamera.later(() -> {
            synchronized (this) {
                polling = false;
            }
            refresh();
        }, VirtualCamera.PREVIEW_CHECK_MS);
    }

    public static final class Builder {
        /** The virtual camera has one size, the picture's: every requested ratio resolves to it. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        /** The virtual camera has one size, the picture's: every requested size resolves to it. */
        public Builder setTargetResolution(android.util.Size size) {
            return this;
        }

        /** The preview is shown upright whatever the display rotation. */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
