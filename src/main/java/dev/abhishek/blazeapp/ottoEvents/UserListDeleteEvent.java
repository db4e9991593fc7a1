package dev.abhishek.blazeapp.ottoEvents;

/**
 * The result of deleting a user list: its id, whether it worked, and the account.
 */
public class UserListDeleteEvent
{
    long id;
    boolean done;
    int ACCOUNT_NO;

    public UserListDeleteEvent(long id, boolean done, int ACCOUNT_NO) {
        this.id = id;
        this.done = done;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public long getId() {
        return id;
    }

    public boolean isDone() {
        return done;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }
}
