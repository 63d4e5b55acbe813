package com.garretia.teo.baby.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes the bitmap as PNG to dir/fileName, creating dir when it is missing. Returns that
     * path, or null on an I/O error, after closing the file.
     */
    public static String save(Bitmap bitmap, String dir, String fileName) {
        String saveFile = null;
        FileOutputStream out = null;

        File file;

        try {
            file = new File(dir);

            if (!file.isDirectory()) {
                file.mkdirs();
            }

            saveFile = dir + "/" + fileName;
            out = new FileOutputStream(saveFile);

            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IMAGE_UPLOAD_FAIL", e.getMessage());
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        return saveFile;
    }
}
