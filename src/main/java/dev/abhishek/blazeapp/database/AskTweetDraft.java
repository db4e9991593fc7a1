package dev.abhishek.blazeapp.database;

/**
 * A saved tweet draft. The media url is "" when the draft has no picture, else the path of the
 * cached file.
 */
public class AskTweetDraft {
    String text;
    long time;
    long sendTime;
    String mediaUrl;

    public AskTweetDraft(String text, long time, long sendTime, String mediaUrl, int[] accounts) {
        this.text = text;
        this.time = time;
        this.sendTime = sendTime;
        this.mediaUrl = mediaUrl;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
