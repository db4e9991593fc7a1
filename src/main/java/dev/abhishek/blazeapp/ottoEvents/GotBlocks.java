package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

import twitter4j.User;

/**
 * The full block list of an account, tagged with its account number.
 */
public class GotBlocks
{
    List<User> users;
    int ACCOUNT_NO;

    public GotBlocks(List<User> users, int ACCOUNT_NO) {
        this.users = users;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public List<User> getUsers() {
        return users;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }
}
