/*
 * Turns a Base64 reply body back into its UTF-8 text, which callers then parse as a CommonBean.
 */
package com.pelraria.business.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Server replies come as Base64 of their JSON text. */
public final class ResponseDecoder {

    /** The JSON text of a reply, or null when the reply is not Base64. */
    public static String decode(String body) {
        // Null input gives null, the same as a body that is not valid Base64, so callers treat
        // both as an unreadable reply.
        if (body == null) return null;
        try {
            return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private ResponseDecoder() {
    }
}
