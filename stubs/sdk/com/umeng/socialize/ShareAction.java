// Stand-in for the share SDK (com.umeng.socialize), which no registry serves: sharing goes through the system share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /** Hands title, description, link and thumbnail to the system share sheet (the platform is left to the user). */
    public void share() {
        StringBuilder body = new StringBuilder();
        String title = web != null && web.getTitle() != null ? web.getTitle() : text;
        if (title != null) {
            body.append(title);
        }
        if (web != null) {
            if (web.getDescription() != null) {
                body.append(body.length() > 0 ? "\n" : "").append(web.getDescription());
            }
            body.append(body.length() > 0 ? "\n" : "").append(web.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (web != null && web.getThumb() != null) {
            // the card's picture goes along as an image stream
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, web.getThumb().toUri());
        }
        activity.startActivity(Intent.createChooser(send, title));
    }
}
