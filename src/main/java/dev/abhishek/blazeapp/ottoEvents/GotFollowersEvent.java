/*
 * Carries one twitter4j PagableResponseList of User objects with an ACCOUNT_NO. The list is stored
 * and returned by reference, and any paging cursors come from the library type rather than from
 * this class.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.PagableResponseList;
import twitter4j.User;

public class GotFollowersEvent
{

    PagableResponseList<User> users;
    int ACCOUNT_NO;

    public GotFollowersEvent(PagableResponseList<User> users,int ACCOUNT_NO) {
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
