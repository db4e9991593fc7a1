/*
 * Same shape as GotFollowersEvent, a PagableResponseList of User plus an ACCOUNT_NO; only the
 * distinct class type separates the two, and the list is shared by reference.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.PagableResponseList;
import twitter4j.User;

public class GotFollowingsEvent
{
    PagableResponseList<User> users;
    int ACCOUNT_NO;

    public GotFollowingsEvent(PagableResponseList<User> users,int ACCOUNT_NO) {
        this.users = users;
        this.ACCOUNT_NO=ACCOUNT_NO;
    }

    public PagableResponseList<User> getUsers() {
        return users;
    }

    public void setUsers(PagableResponseList<User> users) {
        this.users = users;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }
}
