package ru.calbeto.taxi.driver.media;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public final class FileUtils {
    /**
     * File the camera writes a new shot to.
     */
    public static String cameraPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acme/camera.jpg";

    public static String getDefaultFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Entries of the folder sorted by name, only folders if foldersOnly, files only with the given
     * extension when it is not null; null if the folder cannot be read.
     */
    public static Vector listFiles(String path, boolean foldersOnly, String extension) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        Vector result = new Vector();
        for (File f : files) {
            if (f.isDirectory()) {
                result.addElement(f);
            } else if (!foldersOnly && (extension == null || f.getName().toLowerCase().endsWith(extension.toLowerCase()))) {
                result.addElement(f);
            }
        }
        return result;
    }

    /**
     * Deletes the files inside the folder; the folder itself stays.
     */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    public static void writeFile(String dir, String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Content of the file, null if there is no such file.
     */
    public static byte[] readFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int n;
            while (offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0) {
                offset += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
