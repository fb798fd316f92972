/*
 * Returns an id that stays the same across calls. The first call writes a random UUID to a file in
 * the app's files directory, and later calls read it back.
 */
package com.lorvario.first.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * An id made once per install and kept in the app's files.
 */
public class UtilInstallation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * synchronized stops two threads in this process from both writing an id; any I/O error
     * returns null.
     */
    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            return HttpClientX.readAll(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }
}
