/*
 * Carries one conversation row, set through the constructor and read through getters; there are no
 * setters, and the getter names keep the fields' underscores.
 */
package dev.abhishek.blazeapp.helpers;

/**
 * One direct message conversation: the other user and the latest message.
 */
public class DMConvoEntry {
    String screen_name;
    long uid;
    String profile_pic;
    String recent_msg;
    long time;

    /**
     * Values are stored as given, with no checks.
     */
    public DMConvoEntry(String screen_name, long uid, String profile_pic, String recent_msg, long time) {
        this.screen_name = screen_name;
        this.uid = uid;
        this.profile_pic = profile_pic;
        this.recent_msg = recent_msg;
        this.time = time;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public long getUid() {
        return uid;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getRecent_msg() {
        return recent_msg;
    }

    public long getTime() {
        return time;
    }
}
