// Stand-in for CameraX's androidx.camera.view.PreviewView (the camera is a device: see
// androidx.camera.core.VirtualCamera).
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.camera.core.Preview;

/**
 * Shows a Preview's frames: a FrameLayout holding one ImageView that shows the camera's picture
 * stretched over the whole view.
 */
public class PreviewView extends FrameLayout {
    private final ImageView screen;
    private final Preview.SurfaceProvider surfaceProvider;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new ImageView(context);
        screen.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceProvider = screen::setImageBitmap;
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
