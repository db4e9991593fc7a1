/*
 * Event object carrying an updated twitter4j User together with the account number it belongs to;
 * the constructor and setters simply store both values.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.User;

public class UpdatedUserEvent {
    User user;
    int ACCOUNT_NO;
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;

    }
    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public UpdatedUserEvent(User user, int ACCOUNT_NO) {
        this.user = user;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }
}
