package dev.abhishek.blazeapp.database;

/**
 * A muted user (or a user whose retweets are muted) and whether the mute is on.
 */
public class UserMute {
    String screenName;
    String name;
    long id;
    boolean enabled;

    public UserMute(String screenName, String name, long id, Boolean enabled) {
        this.screenName = screenName;
        this.name = name;
        this.id = id;
        this.enabled = enabled;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
