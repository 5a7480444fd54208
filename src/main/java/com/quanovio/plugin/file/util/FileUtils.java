package com.quanovio.plugin.file.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File name and content helpers of the file clients.
 */
public final class FileUtils {

    /** leading bytes (hex) of the file types the upload black lists name */
    private static final Map<String, String> MAGIC = new LinkedHashMap<>();

    static {
        MAGIC.put("4d5a", "exe");
        MAGIC.put("3c21646f6374797065", "html");
        MAGIC.put("3c21444f4354595045", "html");
        MAGIC.put("3c68746d6c", "html");
        MAGIC.put("504b0304", "zip");
        MAGIC.put("52617221", "rar");
        MAGIC.put("25504446", "pdf");
        MAGIC.put("ffd8ff", "jpg");
        MAGIC.put("89504e47", "png");
        MAGIC.put("47494638", "gif");
        MAGIC.put("d0cf11e0", "doc");
    }

    private FileUtils() {
    }

    /**
     * The extension without the dot, "" when the name has none: "a.tar.gz" gives "gz".
     */
    public static String ext(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }

    public static byte[] input2byte(InputStream inputStream) {
        try {
            return inputStream.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The file type told by the leading bytes ("exe", "html", "zip", "pdf", ...), "" when unknown.
     */
    public static String getType(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < Math.min(bytes.length, 10); i++) {
            hex.append(String.format("%02x", bytes[i]));
        }
        String head = hex.toString().toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> entry : MAGIC.entrySet()) {
            if (head.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "";
    }
}
