package com.velnorio.cloudwarm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Stores the images of users and gateways as jpg files, one folder per owner id:
 * <external storage>/Cloudwarm/<id>/<name>.jpg. Each folder keeps only the newest image.
 */
public class GatewayImageStore {

    private static final String ROOT = "/Cloudwarm/";

    /**
     * Writes the bitmap as fileName into the owner's folder, after deleting the jpg files already
     * there. Returns the path of the new file, or null if writing failed.
     */
    public static String saveImage(Context context, String ownerId, String fileName, Bitmap bitmap) {
        File directory = new File(Environment.getExternalStorageDirectory() + ROOT + ownerId);
        if (!directory.exists()) directory.mkdirs();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg")) file.delete();
            }
        }
        File file = new File(directory, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored jpg of a user or gateway id, or null if there is none.
     */
    public static File findImageFile(String ownerId) {
        return getFile(Environment.getExternalStorageDirectory() + ROOT + ownerId, "jpg");
    }

    /**
     * The name under which the images of a device are stored: its id.
     */
    public static String imageFileName(String deviceId) {
        return deviceId;
    }

    /**
     * The first file in directory whose name ends with "." + extension, or null if there is none
     * or the folder does not exist.
     */
    public static File getFile(String directory, String extension) {
        File[] files = new File(directory).listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("." + extension)) return file;
        }
        return null;
    }

    /**
     * MD5 of the file's bytes as lower-case hex; null for a null or unreadable file.
     */
    public static String getMd5(File file) {
        if (file == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
            in.close();
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MD5 of the bitmap encoded the way saveImage writes it, so it equals getMd5 of the saved
     * file.
     */
    public static String computeMd5(Bitmap bitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return toHex(MessageDigest.getInstance("MD5").digest(out.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the image behind a content or file uri; null if it cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
