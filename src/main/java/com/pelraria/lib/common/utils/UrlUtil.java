/*
 * Fetches the image at a URL into a Bitmap, and encodes a Bitmap as PNG bytes. Each method returns
 * null for missing input or failure rather than throwing.
 */
package com.pelraria.lib.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class UrlUtil {

    /** The image at the address, or null when there is none or it cannot be fetched. */
    public static Bitmap toBitmap(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // This reads on the calling thread, so it must not run on Android's main thread; handing
        // it to ThreadUtils.execute is one way around that.
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null when the bytes are not an image, so null can also mean
            // undecodable data.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap as PNG bytes, or null for no bitmap. */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private UrlUtil() {
    }
}
