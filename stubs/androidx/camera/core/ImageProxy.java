// Stand-in for CameraX's androidx.camera.core.ImageProxy (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import android.media.Image;

/** One camera frame; the camera sends the next one only after this one is closed. */
public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    ImageInfo getImageInfo();

    Image getImage();
}
