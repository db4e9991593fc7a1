/*
 * Holds the values of one list, set once through the constructor and read through getters; the
 * class has no setters.
 */
package dev.abhishek.blazeapp.database;

/**
 * A Twitter user list as the app stores and shows it.
 */
public class AskUserList {
    String fullName;
    String slug;
    long id;
    int memberCount;
    int subscriberCount;
    boolean isPublic;
    String description;
    String screenName;

    /**
     * Arguments are stored in the order given, with no checks, so a null string stays null.
     */
    public AskUserList(String fullName, String slug, long id, int memberCount, int subscriberCount,
                       boolean isPublic, String description, String screenName) {
        this.fullName = fullName;
        this.slug = slug;
        this.id = id;
        this.memberCount = memberCount;
        this.subscriberCount = subscriberCount;
        this.isPublic = isPublic;
        this.description = description;
        this.screenName = screenName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSlug() {
        return slug;
    }

    public long getId() {
        return id;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getDescription() {
        return description;
    }

    public String getScreenName() {
        return screenName;
    }
}
