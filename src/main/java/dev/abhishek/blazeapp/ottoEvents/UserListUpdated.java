/*
 * Event object carrying a twitter4j UserList, an ok flag and an account number, all set by the
 * constructor and readable or replaceable through getters and setters.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.UserList;

public class UserListUpdated {
    UserList userList;
    boolean ok;
    int ACCOUNT_NO;
    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public UserListUpdated(UserList userList, boolean ok,int ACCOUNT_NO) {
        this.userList = userList;
        this.ok = ok;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public UserList getUserList() {
        return userList;
    }

    public void setUserList(UserList userList) {
        this.userList = userList;

    }
}
