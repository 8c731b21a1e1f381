// Stand-in for CameraX's androidx.camera.core.ExperimentalGetImage (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks code that reads the media Image behind an ImageProxy. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ExperimentalGetImage {
}
