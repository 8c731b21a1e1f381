// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (ML Kit needs Play services
// and native code).
package com.google.mlkit.vision.barcode;

/** Makes barcode scanners. */
public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options.formats);
    }
}
