/*
 * Hex MD5 of UTF-8 text, plus a double-hashed form salted with a key.
 */
package com.calsalio.basic.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制
 */
public class MD5 {

    public static String encrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns a signed byte into 0–255, so -1 prints as ff; %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 登录密码：md5(md5(密码) + key)，服务器用保存的md5(密码)校验
     */
    public static String encrypt4login(String password, String key) {
        return encrypt(encrypt(password) + key);
    }
}
