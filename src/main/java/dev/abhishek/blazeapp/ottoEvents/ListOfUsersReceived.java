package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

/**
 * The user ids checked in UsersArrayActivity, with the request code that asked for them.
 */
public class ListOfUsersReceived
{
    int code;
    List<Long> userIds;

    public ListOfUsersReceived(int code, List<Long> userIds) {
        this.code = code;
        this.userIds = userIds;
    }

    public int getCode() {
        return code;
    }

    public List<Long> getUserIds() {
        return userIds;
    }
}
