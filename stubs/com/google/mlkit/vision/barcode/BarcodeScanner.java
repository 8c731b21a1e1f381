// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (ML Kit needs Play services
// and native code): decodes for real by handing on to ZXing core.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the codes of the requested formats in an image with ZXing (several per image), on a
 * background thread; the task's listeners run on the main thread.
 */
public class BarcodeScanner {
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "barcode-scanner");
        t.setDaemon(true);
        return t;
    });
    /** Barcode.FORMAT_* and the ZXing format it stands for. */
    private static final Object[][] FORMATS = {
        {Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128}, {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39},
        {Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93}, {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR},
        {Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13}, {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8},
        {Barcode.FORMAT_ITF, BarcodeFormat.ITF}, {Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE},
        {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A}, {Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E},
    };

    private final int formats;

    BarcodeScanner(int formats) {
        this.formats = formats;
    }

    public Task<List<Barcode>> process(InputImage image) {
        return Task.call(DECODER, () -> decode(image));
    }

    private List<Barcode> decode(InputImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] lum = image.getLuminance();
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (Object[] f : FORMATS) {
            if ((formats & (Integer) f[0]) != 0) wanted.add((BarcodeFormat) f[1]);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(lum, w, h, 0, 0, w, h, false)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        List<Barcode> found = new ArrayList<>();
        for (Result r : results) {
            for (Object[] f : FORMATS) {
                if (f[1] == r.getBarcodeFormat() && wanted.contains(f[1])) {
                    found.add(toBarcode(r, (Integer) f[0], boundingBox(lum, w, h, r.getResultPoints())));
                }
            }
        }
        return found;
    }

    /** Fills the value type and its URL / Wi-Fi parts the way ZXing's result parsers read the text. */
    private static Barcode toBarcode(Result r, int format, Rect box) {
        ParsedResult parsed = ResultParser.parseResult(r);
        if (parsed instanceof URIParsedResult) {
            Barcode.UrlBookmark url = new Barcode.UrlBookmark(((URIParsedResult) parsed).getURI());
            return new Barcode(r.getText(), format, Barcode.TYPE_URL, box, url, null);
        }
        if (parsed instanceof WifiParsedResult) {
            WifiParsedResult w = (WifiParsedResult) parsed;
            String enc = w.getNetworkEncryption() == null ? "" : w.getNetworkEncryption();
            int type = enc.equalsIgnoreCase("WEP") ? Barcode.WiFi.TYPE_WEP
                    : enc.isEmpty() || enc.equalsIgnoreCase("nopass") ? Barcode.WiFi.TYPE_OPEN : Barcode.WiFi.TYPE_WPA;
            Barcode.WiFi wifi = new Barcode.WiFi(w.getSsid(), w.getPassword(), type);
            return new Barcode(r.getText(), format, Barcode.TYPE_WIFI, box, null, wifi);
        }
        return new Barcode(r.getText(), format, Barcode.TYPE_TEXT, box, null, null);
    }

    /**
     * ZXing gives only a few points of a code (finder centres, or one scan line of a 1D code):
     * starting from their bounds, each side moves outwards while the line just beyond it still
     * crosses a dark pixel, so the box ends in the quiet zone around the whole code.
     */
    private static Rect boundingBox(byte[] lum, int w, int h, ResultPoint[] points) {
        if (points == null || points.length == 0) return null;
        int min = 255;
        int max = 0;
        for (byte b : lum) {
            min = Math.min(min, b & 0xff);
            max = Math.max(max, b & 0xff);
        }
        int dark = (min + max) / 2;
        int l = w - 1;
        int t = h - 1;
        int r = 0;
        int b = 0;
        for (ResultPoint p : points) {
            if (p == null) continue;
            int x = Math.max(0, Math.min(w - 1, Math.round(p.getX())));
            int y = Math.max(0, Math.min(h - 1, Math.round(p.getY())));
            l = Math.min(l, x);
            r = Math.max(r, x);
            t = Math.min(t, y);
            b = Math.max(b, y);
        }
        if (l > r || t > b) return null;
        boolean grew = true;
        while (grew) {
            grew = false;
            if (l > 0 && darkIn(lum, w, l - 1, t, l - 1, b, dark)) { l--; grew = true; }
            if (r < w - 1 && darkIn(lum, w, r + 1, t, r + 1, b, dark)) { r++; grew = true; }
            if (t > 0 && darkIn(lum, w, l, t - 1, r, t - 1, dark)) { t--; grew = true; }
            if (b < h - 1 && darkIn(lum, w, l, b + 1, r, b + 1, dark)) { b++; grew = true; }
        }
        return new Rect(l, t, r + 1, b + 1);
    }

    private static boolean darkIn(byte[] lum, int w, int x0, int y0, int x1, int y1, int dark) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if ((lum[y * w + x] & 0xff) < dark) return true;
            }
        }
        return false;
    }
}
