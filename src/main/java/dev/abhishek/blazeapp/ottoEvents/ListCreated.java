/*
 * Reports a twitter4j UserList with a successful flag and an ACCOUNT_NO. Nothing ties the flag to
 * the list: a caller may pass false with a non-null list or true with null, so receivers must test
 * each field on its own.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.UserList;

public class ListCreated
{
    boolean successful;
    UserList list;
    int ACCOUNT_NO;

    public ListCreated(boolean successful, UserList list,int ACCOUNT_NO) {
        this.successful = successful;
        this.list = list;
        this.ACCOUNT_NO=ACCOUNT_NO;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public UserList getList() {
        return list;
    }

    public void setList(UserList list) {
        this.list = list;
    }

}
