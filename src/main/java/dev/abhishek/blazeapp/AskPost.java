package dev.abhishek.blazeapp;

/**
 * A post of the Facebook feed: a story or the name of its author, a message and its creation
 * time in epoch milliseconds.
 */
public class AskPost {
    String story;
    From from;
    String message;
    long created_time;

    public String getStory() {
        return story;
    }

    public From getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }

    public long getCreated_time() {
        return created_time;
    }

    /**
     * The author of a post.
     */
    public static class From {
        String name;

        public String getName() {
            return name;
        }
    }
}
