/*
 * Holds a list of AskUserList with an ACCOUNT_NO; the constructor takes the list first and the
 * number second, the reverse of field order, and stores the list reference without copying.
 */
package dev.abhishek.blazeapp.ottoEvents;

import dev.abhishek.blazeapp.database.AskUserList;

import java.util.List;

public class GotUserLists
{
    int ACCOUNT_NO;

    List<AskUserList> userLists;

    public GotUserLists(List<AskUserList> userLists,int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.userLists = userLists;
    }
    public List<AskUserList> getUserLists() {
        return userLists;
    }

    public void setUserLists(List<AskUserList> userLists) {
        this.userLists = userLists;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

}
