/*
 * Encrypts and decrypts the body of a frame with AES under the key given to setKey. The frame
 * keeps its layout of tag byte, two-byte length, three header bytes, body and a trailing CRC byte.
 * encrypt builds a new frame around the ciphertext with a new length and CRC, while decrypt
 * overwrites the body in place and leaves the other bytes as they are.
 */
package com.calsalio.bluetoothoperate.parser;

import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.bluetoothoperate.utils.Encrypt;

import java.nio.ByteBuffer;

public class HetOpenPlatformEncrypt implements Crypt {
    private static final int HEADER_LENGTH = 7;
    private byte[] key;
    @Override
    public byte[] encrypt(byte[] data) {
        // Frames of 7 bytes or fewer have no body and are returned as given. Any exception is
        // rethrown as an IllegalStateException.
        if (data != null && data.length > HEADER_LENGTH)  {
            // The body is bytes 6 to length-2, so the old CRC in the last byte is not encrypted.
            byte[] encrypt = new byte[data.length - HEADER_LENGTH];
            System.arraycopy(data, HEADER_LENGTH - 1, encrypt, 0, encrypt.length);

            try {
                encrypt = Encrypt.encryptAes(key, encrypt);

                ByteBuffer encryptBuffer = ByteBuffer.allocate(encrypt.length + HEADER_LENGTH);
                encryptBuffer.put(data, 0 , 1);
                // The length field counts every byte except the tag and the two length bytes: a
                // 16-byte ciphertext gives a 23-byte frame and a field of 20.
                encryptBuffer.put(ConvertUtil.intToBytesBigEndian(encrypt.length + 4, 2));
                encryptBuffer.put(data, HEADER_LENGTH - 4 , 3);
                encryptBuffer.put(encrypt);

                encrypt = new byte[encrypt.length + HEADER_LENGTH -2];
                System.arraycopy(encryptBuffer.array(), 1, encrypt, 0, encrypt.length);
                // The CRC covers byte 1 through the end of the body and fills the one slot still
                // free at the end of the buffer.
                encryptBuffer.put(CRCUtil.calculateCrc(encrypt));
                data = encryptBuffer.array();
            } catch (Exception e) {
                throw new IllegalStateException("AES encryption failed", e);
            }
        }
        return data;
    }

    @Override
    public void decrypt(byte[] data) {
        if (data.length >= HEADER_LENGTH + 1)  {
            // The trailing CRC byte is left out, so it still matches the encrypted bytes the
            // parser checked before calling this.
            byte[] decrypt = new byte[data.length - HEADER_LENGTH];
            System.arraycopy(data, HEADER_LENGTH - 1, decrypt, 0, decrypt.length);
            try {
                // Decrypts in place and keeps the frame length. A failure is rethrown as an
                // IllegalStateException, so the frame is not read as plaintext.
                System.arraycopy(Encrypt.decryptAes(key, decrypt), 0, data, HEADER_LENGTH - 1, decrypt.length);
            } catch (Exception e) {
                throw new IllegalStateException("AES decryption failed", e);
            }
        }
    }

    /**
     * A copy is kept, so later changes to the caller's array do not affect the key.
     */
    public void setKey(byte[] key) {
        this.key = key.clone();
    }
}
