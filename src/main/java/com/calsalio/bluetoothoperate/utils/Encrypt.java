/*
 * Generates 128-bit AES keys and encrypts byte buffers with AES in ECB mode or with RC4. Both
 * encryption paths zero-fill the input up to a whole number of 16-byte blocks before the cipher
 * runs, and AES decryption returns that filled length without trimming. The RC4 key is not passed
 * in but derived from a MAC string by normalizing it, dividing each byte and sorting. The 16-byte
 * keys from the generators match the length check in the AES methods.
 */
package com.calsalio.bluetoothoperate.utils;

import android.os.Build;

import com.calsalio.bluetoothbase.utils.BleUtil;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    /**
     * Seeds a SHA1PRNG with 16 random alphanumeric characters encoded as UTF-8, one byte each, so
     * 16 seed bytes, and lets the AES generator draw the key from it.
     */
    public static byte[] generateSeededAesKey() throws Exception {

        KeyGenerator kgen = KeyGenerator.getInstance("AES");//得到加密/解密器
        SecureRandom sr;

        // the "Crypto" provider is gone for apps targeting API 24 and up
        if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 24)
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        else
            sr = SecureRandom.getInstance("SHA1PRNG");

        // This array is kept only if the UTF-8 encoding below throws; otherwise the string's bytes
        // replace it.
        byte[] seed = new byte[16];
        try {
            seed = randomString(16).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sr.setSeed(seed);

        kgen.init(128, sr); //设置密钥长度;
        SecretKey skey = kgen.generateKey();//生成密钥

        return skey.getEncoded();
    }

    /**
     * Same as generateSeededAesKey, except the SHA1PRNG is never given an explicit seed.
     */
    public static byte[] generateAesKey() throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");//得到加密/解密器
        SecureRandom sr;

        if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 24)
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        else
            sr = SecureRandom.getInstance("SHA1PRNG");

        kgen.init(128, sr); //设置密钥长度;
        SecretKey skey = kgen.generateKey();//生成密钥

        return skey.getEncoded();
    }

    /**
     * AES/ECB/NoPadding needs whole blocks, so the input is zero-filled first: a 5-byte value
     * becomes 16 bytes and a 20-byte value becomes 32, and the ciphertext has that length. An
     * empty value is already aligned and yields an empty result.
     */
    public static byte[] encryptAes(byte[] key, byte[] value) throws Exception {
        if (key == null || key.length != 16)
            throw new IllegalArgumentException("key is not 16 bytes");

        byte[] valueFinal = null;
        if (value.length % 16 != 0) {
            // Rounds up: for 20 bytes, 20/16 = 1, plus 1 for the remainder, gives 2 blocks.
            int len = value.length / 16 + (value.length % 16 == 0 ? 0 : 1);
            valueFinal = new byte[len * 16];

            System.arraycopy(value, 0, valueFinal, 0, value.length);
        } else {
            valueFinal = Arrays.copyOf(value, value.length);
        }

        Key kSpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, kSpec);
        return cipher.doFinal(valueFinal);
    }

    /**
     * Reverses encryptAes with the same 16-byte key, but the zero fill is kept, so a 5-byte
     * message comes back as 16 bytes ending in 11 zeros.
     */
    public static byte[] decryptAes(byte[] key, byte[] value) throws Exception {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("key is not 16 bytes");
        }

        // Only block-aligned data is decrypted; anything else is returned unchanged
        if (value.length % 16 == 0) {
            Key kSpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, kSpec);

            value = cipher.doFinal(value);
        }

        return value;
    }

    /**
     * The output length is the input length rounded up to a multiple of 16, because rc4Crypt
     * zero-fills the input as encryptAes does.
     */
    public static byte[] encryptRc4(String mac, byte[] value) throws Exception {
        byte[] key =  deriveKey(mac);

        return rc4Crypt(key, value);
    }

    private static byte[] rc4Crypt(byte[] key ,byte[] value) throws Exception {
        if(key.length != 16) {
            throw new IllegalArgumentException("key is not 16 bytes");
        }

        byte[] valueFinal = null;
        if (value.length % 16 != 0) {
            int len = value.length / 16 + (value.length % 16 == 0 ? 0 : 1);
            valueFinal = new byte[len * 16];

            System.arraycopy(value, 0, valueFinal, 0, value.length);
        } else {
            valueFinal = Arrays.copyOf(value, value.length);
        }

        Key kSpec = new SecretKeySpec(key, "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(1, kSpec); // 1代表加密模式
        return cipher.doFinal(valueFinal);
    }

    /**
     * Swaps whenever the element at i is larger than the one at j, across every pair. For example,
     * {3,9,1} ends as {9,3,1}.
     */
    private static void sortDescending(int[] array) {
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array.length; j++) {
                if (array[i] > array[j]) {
                    int tmp = array[i];
                    array[i] = array[j];
                    array[j] = tmp;
                }
            }
        }
    }

    // Key from the MAC: each byte divided by 4, sorted descending, zero-padded to 16 bytes
    private static byte[] deriveKey(String mac) {
        mac = BleUtil.normalizeMacAddress(mac);
        // Only six slots exist, so the normalized MAC must split into exactly six hex groups. A
        // seventh group would overflow this array.
        int[] keys = new int[6];

        int i = 0;
        for (String s : mac.split(":")) {
            int keyValue = Integer.parseInt(s, 16);
            // Integer division maps 0..255 to 0..63, e.g. hex FF (255) gives 63 and 0A (10) gives
            // 2.
            keys[i++] = keyValue / 4;
        }

        sortDescending(keys);

        // Only the first six bytes are filled; bytes 6 to 15 stay zero.
        byte[] result = new byte[16];
        for (int j = 0; j < 6; j++)
            result[j] = (byte) (keys[j] & 0xff);

        return result;
    }

    /**
     * The alphabet has 62 characters (26 lower, 26 upper, 10 digits), and nextInt(62) returns 0 to
     * 61, so every character can be picked.
     */
    private static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++)
            sb.append(str.charAt(random.nextInt(62)));

        return sb.toString();
    }
}
