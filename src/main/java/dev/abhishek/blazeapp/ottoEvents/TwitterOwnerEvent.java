/*
 * Carries a twitter4j User, a nullable Boolean successful flag and an ACCOUNT_NO. The user
 * argument is stored in the owner field; getSuccessful can return null, and unboxing that into
 * boolean throws NullPointerException.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.User;

public class TwitterOwnerEvent
{
    Boolean successful;
    User owner;
    int ACCOUNT_NO;

    public TwitterOwnerEvent(Boolean successful, User user,int ACCOUNT_NO)
    {
        this.successful=successful;
        this.owner=user;
        this.ACCOUNT_NO=ACCOUNT_NO;

    }
    public User getOwner()
    {
        return owner;
    }

    public void setOwner(User user)
    {
        this.owner = user;
    }

    public Boolean getSuccessful() {
        return successful;
    }

    public void setSuccessful(Boolean successful) {
        this.successful = successful;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }
}
