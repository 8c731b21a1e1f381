// Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode (ML Kit needs Play services
// and native code); filled by the ZXing-based BarcodeScanner.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

/** One code found in an image. */
public class Barcode {
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;

    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;

    private final String rawValue;
    private final int format;
    private final int valueType;
    private final Rect boundingBox;
    private final UrlBookmark url;
    private final WiFi wifi;

    public Barcode(String rawValue, int format, int valueType, Rect boundingBox, UrlBookmark url, WiFi wifi) {
        this.rawValue = rawValue;
        this.format = format;
        this.valueType = valueType;
        this.boundingBox = boundingBox;
        this.url = url;
        this.wifi = wifi;
    }

    public String getRawValue() {
        return rawValue;
    }

    /** One of FORMAT_*. */
    public int getFormat() {
        return format;
    }

    /** One of TYPE_*: what the value holds (TYPE_TEXT for anything not a URL or Wi-Fi). */
    public int getValueType() {
        return valueType;
    }

    /** Where the code lies, in the (upright) image's pixels. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** Set when valueType is TYPE_URL. */
    public UrlBookmark getUrl() {
        return url;
    }

    /** Set when valueType is TYPE_WIFI. */
    public WiFi getWifi() {
        return wifi;
    }

    public static class UrlBookmark {
        private final String url;

        public UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class WiFi {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_WPA = 2;
        public static final int TYPE_WEP = 3;

        private final String ssid;
        private final String password;
        private final int encryptionType;

        public WiFi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }

        /** One of TYPE_OPEN, TYPE_WPA, TYPE_WEP. */
        public int getEncryptionType() {
            return encryptionType;
        }
    }
}
