// Stand-in for CameraX's androidx.camera.core.ImageInfo (the camera is a device: see VirtualCamera).
package androidx.camera.core;

/** Metadata of one frame. */
public interface ImageInfo {
    /** Degrees the frame must be turned clockwise to stand upright; 0 for the virtual camera. */
    int getRotationDegrees();
}
