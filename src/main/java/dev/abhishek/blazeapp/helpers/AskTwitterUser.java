package dev.abhishek.blazeapp.helpers;

/**
 * A Twitter user as the app stores it: in the users tables and in the account slots of
 * TwitterHelper.
 */
public class AskTwitterUser {
    String screenName;
    String name;
    long id;
    String profilePicUrl;

    public AskTwitterUser(String screenName, String name, long id, String profilePicUrl) {
        this.screenName = screenName;
        this.name = name;
        this.id = id;
        this.profilePicUrl = profilePicUrl;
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

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
