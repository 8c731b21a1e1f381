// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (the camera is a device:
// see androidx.camera.core.VirtualCamera).
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.VirtualCamera;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process's camera provider (one per Application): binds use cases to the virtual back camera
 * for a lifecycle. They run while the lifecycle is at least STARTED and are unbound when it is
 * destroyed. Call on the main thread.
 */
public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private final Context application;
    private final VirtualCamera camera = VirtualCamera.BACK;
    private final Map<LifecycleOwner, Binding> bindings = new LinkedHashMap<>();

    private ProcessCameraProvider(Context application) {
        this.application = application;
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.application != app) {
            if (instance != null) instance.unbindAll();
            instance = new ProcessCameraProvider(app);
        }
        return new VirtualCamera.Done<>(instance, null);
    }

    /**
     * The selector is ignored in this stub, so every call binds to the back camera. CameraX
     * instead picks the camera that the selector names and throws IllegalArgumentException when
     * none matches. It also throws when it is called off the main thread, a check this stub skips.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Binding binding = bindings.get(owner);
        if (binding == null) {
            binding = new Binding(owner);
            bindings.put(owner, binding);
            owner.getLifecycle().addObserver(binding);
        }
        for (UseCase useCase : useCases) {
            binding.useCases.add(useCase);
            useCase.attach(camera);
        }
        binding.apply();
        return camera;
    }

    public void unbindAll() {
        for (Binding binding : new ArrayList<>(bindings.values())) binding.unbind();
        camera.setOpen(false);
    }

    private void updateOpen() {
        boolean open = false;
        for (Binding b : bindings.values()) {
            open |= b.started() && !b.useCases.isEmpty();
        }
        camera.setOpen(open);
    }

    /** The use cases of one lifecycle. */
    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final List<UseCase> useCases = new ArrayList<>();

        Binding(LifecycleOwner owner) {
            this.owner = owner;
        }

        boolean started() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        void apply() {
            updateOpen();
            for (UseCase useCase : useCases) useCase.setActive(started());
        }

        void unbind() {
            owner.getLifecycle().removeObserver(this);
            bindings.remove(owner);
            for (UseCase useCase : useCases) useCase.attach(null);
            useCases.clear();
            updateOpen();
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind();
            } else if (bindings.get(owner) == this) {
                apply();
            }
        }
    }
}
