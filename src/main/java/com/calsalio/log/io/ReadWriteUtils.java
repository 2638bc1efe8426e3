/*
 * Static helpers that read, write and copy whole files. Locking methods lock the file's channel,
 * and closing the stream or channel releases the lock. Any exception is caught and its stack trace
 * printed, never rethrown. A failed write or copy therefore leaves the file as it stands, and a
 * failed read returns whatever text was gathered before the failure, often an empty builder. Text
 * goes through UTF-8 except in readFileWrapped, which uses the platform default charset.
 */
package com.calsalio.log.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * 文件读写工具类
 */
public class ReadWriteUtils {

    /**
     * Replaces the whole file at path with the UTF-8 bytes of content. FileOutputStream truncates
     * an existing file, and an exclusive lock is held until the streams close.
     */
    public static void writeFile(final String path,final String content)  {
        FileOutputStream outputStream = null;
        FileChannel fileChannel = null;
        try {
            // 使用utf-8的读写
            byte[] wbuf = content.getBytes(Charset.forName("UTF-8"));
            outputStream = new FileOutputStream(
                    path);
            fileChannel = outputStream.getChannel();
            // 增加文件锁定控制
            fileChannel.lock();
            ByteBuffer byteBuffer = ByteBuffer.wrap(wbuf);
            // put refills the wrapped array from position 0 and leaves position at its length.
            // flip then sets limit to that length and position back to 0, so write sends every
            // byte.
            byteBuffer.put(wbuf);
            ((Buffer) byteBuffer).flip();
            fileChannel.write(byteBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (fileChannel != null)
                    fileChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the file in 1024-byte chunks. A 1024-char buffer suffices, since that many UTF-8
     * bytes never yield more chars. A shared lock lets other readers in.
     */
    public static StringBuilder readFile(final String path)  {
        FileChannel inchannel = null;
        StringBuilder sb = new StringBuilder();
        FileInputStream inputStream = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            inputStream = new FileInputStream(path);
            inchannel = inputStream.getChannel();
            // 增加文件锁定控制
            inchannel.lock(0L, Long.MAX_VALUE, true);
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            CharsetDecoder decoder = charset.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
            CharBuffer charBuffer = CharBuffer.allocate(1024);
            while (inchannel.read(byteBuffer) > 0) {
                ((Buffer) byteBuffer).flip();
                // With endOfInput false, a multibyte character cut at the chunk end stays unread.
                // For a 3-byte character whose first 2 bytes end the chunk, those 2 bytes remain.
                // compact then moves them to the front so the next read completes the character.
                decoder.decode(byteBuffer, charBuffer, false);
                ((Buffer) charBuffer).flip();
                sb.append(charBuffer);
                ((Buffer) charBuffer).clear();
                byteBuffer.compact();
            }
            ((Buffer) byteBuffer).flip();
            // After the last compact the buffer is in fill mode, so the flip before this exposes
            // any leftover bytes. Passing true makes a truncated trailing sequence become a
            // replacement char instead of being dropped.
            decoder.decode(byteBuffer, charBuffer, true);
            decoder.flush(charBuffer);
            ((Buffer) charBuffer).flip();
            sb.append(charBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (inchannel != null)
                    inchannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    //逐行读取文件，每行前后加上前缀和后缀
    public static StringBuilder readFileWrapped(String prefix ,String suffix ,String path){
        FileInputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            inputStream = new FileInputStream(path);
            br = new BufferedReader(new InputStreamReader(inputStream));
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append( prefix+str+suffix );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    /**
     * Opening the target truncates it first. The source gets a shared lock and the target an
     * exclusive one, then bytes move in 1024-byte chunks until read returns -1.
     */
    public static void copyFile(final String sourcePath, final String targetPath) {
        FileChannel fcin = null;
        FileChannel fcout = null;
        FileInputStream fileInputStream  = null;
        FileOutputStream  fileOutputStream =null;
        try {
            fileInputStream = new FileInputStream(sourcePath);
            fileOutputStream = new FileOutputStream(targetPath);
            fcin = fileInputStream.getChannel();
            fcout = fileOutputStream.getChannel();
            // 增加锁定控制
            fcin.lock(0L, Long.MAX_VALUE, true);
            fcout.lock();

            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            int count = -1;
            while (true) {
                // 将缓冲指针移到0的位置
                ((Buffer) byteBuffer).clear();
                count = fcin.read(byteBuffer);
                if (count == -1)
                    break;
                // 限制缓冲区剩余空间
                ((Buffer) byteBuffer).flip();
                fcout.write(byteBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fcin != null && fcout != null){
                    fcin.close();
                    fcout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
