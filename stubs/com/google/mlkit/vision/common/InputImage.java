// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit needs Play services and
// native code): an upright luminance picture for the ZXing-based BarcodeScanner.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.media.Image;
import android.net.Uri;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;

/** An image to scan: its luminance (one byte a pixel, row by row), turned upright. */
public final class InputImage {
    private final int width;
    private final int height;
    private final byte[] luminance;

    private InputImage(int width, int height, byte[] luminance, int rotationDegrees) {
        if (rotationDegrees % 180 != 0) {
            this.width = height;
            this.height = width;
        } else {
            this.width = width;
            this.height = height;
        }
        if (rotationDegrees == 0) {
            this.luminance = luminance;
            return;
        }
        // Turn clockwise by rotationDegrees: new (x, y) takes the old pixel that lands there.
        this.luminance = new byte[luminance.length];
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                int ox;
                int oy;
                if (rotationDegrees == 90) {
                    ox = y;
                    oy = height - 1 - x;
                } else if (rotationDegrees == 180) {
                    ox = width - 1 - x;
                    oy = height - 1 - y;
                } else {
                    ox = width - 1 - y;
                    oy = x;
                }
                this.luminance[y * this.width + x] = luminance[oy * width + ox];
            }
        }
    }

    /** A camera frame: its first (Y) plane, to be turned by rotationDegrees (0, 90, 180, 270). */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        byte[] lum = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                lum[y * w + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
        return new InputImage(w, h, lum, ((rotationDegrees % 360) + 360) % 360);
    }

    /** A picture file or content Uri, decoded with the JDK's ImageIO. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        BufferedImage img;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            img = ImageIO.read(in);
        }
        if (img == null) throw new IOException("Not a readable image: " + uri);
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
        byte[] lum = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int a = argb[i] >>> 24;
            int grey = (299 * (argb[i] >> 16 & 0xff) + 587 * (argb[i] >> 8 & 0xff) + 114 * (argb[i] & 0xff)) / 1000;
            lum[i] = (byte) ((grey * a + 255 * (255 - a)) / 255); // transparent parts show as white
        }
        return new InputImage(w, h, lum, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The upright luminance, row by row (read by the BarcodeScanner). */
    public byte[] getLuminance() {
        return luminance;
    }
}
