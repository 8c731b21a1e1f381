// Stand-in for CameraX's androidx.camera.core.FocusMeteringAction (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/** Points to focus on; the virtual scene is a still picture, always sharp, so they change nothing. */
public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;

    private FocusMeteringAction() {
    }

    public static final class Builder {
        public Builder(MeteringPoint point) {
        }

        public Builder addPoint(MeteringPoint point, int flags) {
            return this;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
