/*
 * Builds a send intent from a ShareContent and launches it through the system chooser.
 */
package com.pelraria.business.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Shares through Android's share chooser; the platform is the user's pick there. */
public class ShareSender {

    public void send(Activity activity, ShareContent content, String platform) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any type other than 2 is shared as text, so a file set on such content is ignored.
        if (content.shareType == 2) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(content.file));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
            // The shared text is the description, a newline, then the link.
            intent.putExtra(Intent.EXTRA_TEXT, content.description + "\n" + content.webpageUrl);
        }
        // The title also heads the chooser.
        activity.startActivity(Intent.createChooser(intent, content.title));
    }
}
