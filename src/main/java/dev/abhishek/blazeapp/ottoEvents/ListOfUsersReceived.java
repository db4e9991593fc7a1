package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

/**
 * The user ids checked in UsersArrayActivity, with the request code that asked for them.
 */
public class ListOfUsersReceived
{
    int code;
    List<Long> longs;

    public ListOfUsersReceived(int code, List<Long> longs) {
        this.code = code;
        this.longs = longs;
    }

    public int getCode() {
        return code;
    }

    public List<Long> getLongs() {
        return longs;
    }
}
