// Stand-in for CameraX's androidx.camera.core.FocusMeteringAction (the camera is a device: see VirtualCamera).
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Points to focus (AF) / meter (AE, AWB) on, cancelled after autoCancelMillis (0 = never). */
public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 2;
    public static final int FLAG_AWB = 4;

    final List<MeteringPoint> afPoints;
    final long autoCancelMillis;

    private FocusMeteringAction(Builder b) {
        afPoints = b.afPoints;
        autoCancelMillis = b.autoCancelMillis;
    }

    public static final class Builder {
        private final List<MeteringPoint> afPoints = new ArrayList<>();
        private long autoCancelMillis = 5000;

        public Builder(MeteringPoint point) {
            addPoint(point, FLAG_AF | FLAG_AE | FLAG_AWB);
        }

        public Builder addPoint(MeteringPoint point, int flags) {
            if ((flags & FLAG_AF) != 0) afPoints.add(point);
            return this;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            autoCancelMillis = unit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
