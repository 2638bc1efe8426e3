/*
 * Callback that receives scanned QR code text and returns a boolean result.
 */
package com.calsalio.bind.ui.callback;

public interface OnQrScanListener {

    boolean onQrCodeScanned(String qrCodeText);
}
