/*
 * Mutable holder for share data, written through setters and read directly by ShareSender in this
 * package. For an image share ShareSender reads only the file; for any other type it reads title,
 * description and webpageUrl.
 */
package com.pelraria.business.share;

import java.io.File;

/** What to share: an image file (type 2) or a webpage link (type 3). */
public class ShareContent {

    File file;
    int shareType;
    String webpageUrl;
    String title;
    String description;
    byte[] thumb;

    public void setFile(File file) {
        this.file = file;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }
}
