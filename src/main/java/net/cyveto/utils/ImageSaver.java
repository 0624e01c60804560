package net.cyveto.utils;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cyveto.App;

/**
 * Saves images as JPEG files in the shared Pictures folder, or in the app's own pictures folder
 * when the shared one cannot be written.
 */
public class ImageSaver {

    /**
     * Returns the saved file, or null when it could not be written.
     */
    public static File saveBitmap(Bitmap bitmap) {
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = write(bitmap, new File(folder, name));
        if (file == null) {
            folder = App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            file = folder == null ? null : write(bitmap, new File(folder, name));
        }
        if (file != null) {
            // Lets the gallery see the new picture.
            MediaScannerConnection.scanFile(App.getAppContext(), new String[]{file.getAbsolutePath()}, null, null);
        }
        return file;
    }

    private static File write(Bitmap bitmap, File file) {
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
