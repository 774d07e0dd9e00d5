/*
 * folder() names the cache subfolder, and save() creates it on demand and then writes the decoded
 * bytes. A file with the same name is replaced. Decoding and writing failures both come back as
 * null, so callers only need a null check.
 */
package com.pelraria.lib.common.utils;

import android.util.Base64;

import com.pelraria.business.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes files the page hands over into the app's cache folder "h5". */
public final class FileSaver {

    public static File folder() {
        return new File(App.getContext().getCacheDir(), "h5");
    }

    /** Decodes the Base64 data into the named file; its path, or null when it could not be written. */
    public static String save(String base64, String fileName) {
        File dir = folder();
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws an IOException and save returns null.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Base64.decode throws IllegalArgumentException on malformed input, which is why that
            // exception is caught along with IOException.
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private FileSaver() {
    }
}
