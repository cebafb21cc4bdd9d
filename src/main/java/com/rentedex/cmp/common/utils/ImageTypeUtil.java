package com.rentedex.cmp.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file's true picture type, read from its first bytes. */
public class ImageTypeUtil {
    /** "jpg", "png", "gif", "bmp" or "webp"; for other files the extension of the name (without the dot). */
    public static String getTrueType(File file, String fileName) {
        byte[] head = new byte[12];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException ignored) {
        }
        if (read >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) return "jpg";
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') return "png";
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') return "gif";
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') return "bmp";
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F' && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') return "webp";
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }
}
