// Stand-in for the camera device behind CameraX (no real camera under Robolectric): one virtual back
// camera that "sees" the picture file named by the system property camera.image.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import com.google.common.util.concurrent.ListenableFuture;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

/**
 * The one back camera. Its scene is the picture file named by the system property
 * {@code camera.image} (read with the JDK's ImageIO, looked at again whenever the property or the
 * file changes); without it, or if the file cannot be read, a plain grey 640x480 frame. Frames are
 * YUV_420_888 media Images of the picture at its own size, rotation 0, with only their Y plane
 * (the picture's luminance). The torch and focus are accepted while the camera is open (some use
 * case bound to a started lifecycle); the torch goes off when the camera closes.
 */
public final class VirtualCamera implements Camera, CameraControl {
    public static final String PICTURE_PROPERTY = "camera.image";
    /** The device's one camera. */
    public static final VirtualCamera BACK = new VirtualCamera();
    static final long FRAME_INTERVAL_MS = 33;
    static final long PREVIEW_CHECK_MS = 100;

    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "virtual-camera");
        t.setDaemon(true);
        return t;
    });
    private static String pictureKey;
    private static Picture picture;

    private volatile boolean open;
    private volatile boolean torchOn;

    private VirtualCamera() {
    }

    /** Whether the torch is lit (for whoever looks at the device). */
    public boolean isTorchOn() {
        return torchOn;
    }

    /** Opened/closed by ProcessCameraProvider as bound lifecycles start and stop. */
    public void setOpen(boolean open) {
        this.open = open;
        if (!open) torchOn = false;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        if (!open) return new Done<>(null, new IllegalStateException("Camera is not active."));
        torchOn = torch;
        return new Done<>(null, null);
    }

    @Override
    public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
        if (!open) return new Done<>(null, new IllegalStateException("Camera is not active."));
        return new Done<>(null, null);
    }

    /** A new frame of the current picture; [onClose] runs once, when it is closed. */
    ImageProxy frame(Consumer<ImageProxy> onClose) {
        return new Frame(picture(), onClose);
    }

    /** Saves what the camera sees to [file]: the picture file's own bytes, else the frame as PNG. */
    void writePicture(File file) throws IOException {
        Picture p = picture();
        if (p.file != null) {
            Files.copy(p.file.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        BufferedImage out = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, p.width, p.height, p.argb, 0, p.width);
        ImageIO.write(out, "png", file);
    }

    static void later(Runnable task, long delayMillis) {
        CLOCK.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** The picture the camera currently sees. */
    static synchronized Picture picture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        File file = path == null || path.isEmpty() ? null : new File(path);
        String key = file == null ? "" : file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (!key.equals(pictureKey) || picture == null) {
            picture = Picture.load(file);
            pictureKey = key;
        }
        return picture;
    }

    /** One still scene: ARGB pixels plus its luminance (the Y plane). */
    static final class Picture {
        final File file;
        final int width;
        final int height;
        final int[] argb;
        final byte[] y;

        private Picture(File file, int width, int height, int[] argb) {
            this.file = file;
            this.width = width;
            this.height = height;
            this.argb = argb;
            y = new byte[width * height];
            for (int i = 0; i < argb.length; i++) {
                int a = argb[i] >>> 24;
                // Transparent parts show as white paper.
                int r = ((argb[i] >> 16 & 0xff) * a + 255 * (255 - a)) / 255;
                int g = ((argb[i] >> 8 & 0xff) * a + 255 * (255 - a)) / 255;
                int b = ((argb[i] & 0xff) * a + 255 * (255 - a)) / 255;
                y[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
        }

        static Picture load(File file) {
            if (file != null) {
                try {
                    BufferedImage img = ImageIO.read(file);
                    if (img != null) {
                        int w = img.getWidth();
                        int h = img.getHeight();
                        return new Picture(file, w, h, img.getRGB(0, 0, w, h, null, 0, w));
                    }
                    System.err.println("VirtualCamera: cannot decode " + file + ", showing grey");
                } catch (IOException e) {
                    System.err.println("VirtualCamera: cannot read " + file + ": " + e);
                }
            }
            int[] grey = new int[640 * 480];
            java.util.Arrays.fill(grey, 0xff808080);
            return new Picture(null, 640, 480, grey);
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }

    /** A frame: the media Image and its proxy in one; of its YUV planes only Y, the one read, is there. */
    private static final class Frame extends Image implements ImageProxy, ImageInfo {
        private final Picture picture;
        private final Consumer<ImageProxy> onClose;
        private final long timestamp = System.nanoTime();
        private Plane[] planes;

        Frame(Picture picture, Consumer<ImageProxy> onClose) {
            this.picture = picture;
            this.onClose = onClose;
            mIsImageValid = true;
        }

        @Override
        public void close() {
            synchronized (this) {
                if (!mIsImageValid) return;
                mIsImageValid = false;
            }
            onClose.accept(this);
        }

        @Override
        public int getWidth() {
            return picture.width;
        }

        @Override
        public int getHeight() {
            return picture.height;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public Image getImage() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            return 0;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public synchronized Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            if (planes == null) planes = new Plane[] {new FramePlane(picture.y, picture.width)};
            return planes;
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(byte[] data, int rowStride) {
            buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /** An already completed future. */
    public static final class Done<V> implements ListenableFuture<V> {
        private final V value;
        private final Throwable failure;

        public Done(V value, Throwable failure) {
            this.value = value;
            this.failure = failure;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() throws ExecutionException {
            if (failure != null) throw new ExecutionException(failure);
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
