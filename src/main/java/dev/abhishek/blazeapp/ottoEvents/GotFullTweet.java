package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.Status;

/**
 * The full text of a TwitLonger or Twishort tweet, with the status that links to it.
 */
public class GotFullTweet
{
    String tweet;
    Status status;

    public GotFullTweet(String tweet, String shortCode, Status status) {
        this.tweet = tweet;
        this.status = status;
    }

    public String getTweet() {
        return tweet;
    }

    public Status getStatus() {
        return status;
    }
}
