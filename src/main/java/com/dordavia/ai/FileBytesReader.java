/*
 * Reads an entire file into a byte array. It is used to send the raw bytes of an image to the
 * remote processing API.
 */
package com.dordavia.ai;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBytesReader {
    public static byte[] readFileBytes(String filePath) throws IOException {
        File collageFile = new File(filePath);
        //检测文件是否存在
        if (!collageFile.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // The output buffer is presized to the file length, so a typical read needs no regrowth.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) collageFile.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(collageFile));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len;
            // Copies in 1024-byte chunks until read returns −1 at end of file. An empty file
            // yields an empty array.
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            // A failure while closing the input is only printed, so the bytes already read are
            // still returned.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
    }
}
