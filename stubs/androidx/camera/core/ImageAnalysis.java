// Stand-in for CameraX's androidx.camera.core.ImageAnalysis (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Hands camera frames to an Analyzer on its executor, one at a time: the next frame is made only
 * after the previous proxy is closed (then about VirtualCamera.FRAME_INTERVAL_MS later), and only
 * while the use case is bound and its lifecycle started. A shut-down executor ends the stream.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private ImageProxy outstanding;
    private boolean scheduled;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        synchronized (this) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
        deliver();
    }

    @Override
    void onStateChanged() {
        deliver();
    }

    /** Sends a new frame when none is open. */
    private void deliver() {
        VirtualCamera camera = getCamera();
        Executor exec;
        Analyzer target;
        ImageProxy frame;
        synchronized (this) {
            if (!isActive() || camera == null || analyzer == null || outstanding != null) return;
            exec = executor;
            target = analyzer;
            frame = camera.frame(this::onClosed);
            outstanding = frame;
        }
        try {
            exec.execute(() -> target.analyze(frame));
        } catch (RejectedExecutionException e) {
            synchronized (this) {
                analyzer = null;
                outstanding = null;
            }
        }
    }

    private void onClosed(ImageProxy frame) {
        synchronized (this) {
            if (outstanding != frame) return;
            outstanding = null;
            if (scheduled) return;
            scheduled = true;
        }
        VirtualCamera.later(() -> {
            synchronized (this) {
                scheduled = false;
            }
            deliver();
        }, VirtualCamera.FRAME_INTERVAL_MS);
    }

    public static final class Builder {
        /** Frames come one at a time either way: the camera waits for each proxy to be closed. */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /** The virtual camera has one size, the picture's: every requested ratio resolves to it. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        /** The virtual camera has one size, the picture's: every requested size resolves to it. */
        public Builder setTargetResolution(android.util.Size size) {
            return this;
        }

        /** The virtual sensor sits upright, so frames come with rotation 0 whatever is asked. */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
