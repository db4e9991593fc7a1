/*
 * Reports a tweet id as a long with a succeded flag; the id is kept whether or not succeded is
 * true.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class TweetDeletedEvent
{
    long id;
    boolean succeded;

    public TweetDeletedEvent(long id, boolean succeded)
    {
        this.id = id;
        this.succeded = succeded;
    }

    public boolean isSucceded() {
        return succeded;
    }

    public void setSucceded(boolean succeded) {
        this.succeded = succeded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
