/*
 * Compresses a string into gzip bytes and decompresses gzip bytes back into a string. Each method
 * catches IOException, prints the stack trace, and returns null instead of throwing.
 */
package com.caldato.baseapp.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    /**
     * Private so the class holds only static helpers.
     */
    private GZipUtil() {
    }

    public static byte[] zip(String text) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            // getBytes() uses the platform default charset, while unzip decodes UTF-8, so a round
            // trip holds where the default is UTF-8, as it is on Android.
            byte[] data = text.getBytes();
            gos.write(data);
            // Closing finishes the stream and writes the gzip trailer; calling toByteArray before
            // this would return incomplete data.
            gos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String unzip(byte[] bytes) {
        InputStream gis = null;
        try {
            // Throws IOException right away if the bytes do not start with a gzip header, which
            // leads to a null result.
            gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
            final StringWriter writer = new StringWriter();
            final char[] buffer = new char[1024];
            final Reader in = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
            int n;
            // Copies up to 1024 chars per read until end of stream.
            while ((n = in.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gis != null) {
                try {
                    // Closing the gzip stream also closes the wrapped byte stream.
                    gis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
