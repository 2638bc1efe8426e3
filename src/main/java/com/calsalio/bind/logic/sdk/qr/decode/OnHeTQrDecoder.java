package com.calsalio.bind.logic.sdk.qr.decode;

/**
 * Implementations return null when the code is not in a form they handle, so the caller can try
 * another decoder.
 */
public interface OnHeTQrDecoder<T> {
    /**
     * 如果能解析该二维码，则返回非空对象
     * @param qrCode 需要解析的二维码
     * @return 二维码解析出来的数据
     */
    T decode(String qrCode);
}
