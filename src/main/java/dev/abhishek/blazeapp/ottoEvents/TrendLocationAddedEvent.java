/*
 * Carries one AskTrendLocation with an ACCOUNT_NO; the constructor takes the number first, unlike
 * GotUserLists, and keeps the location reference, so later edits to that object show through.
 */
package dev.abhishek.blazeapp.ottoEvents;

import dev.abhishek.blazeapp.database.AskTrendLocation;

public class TrendLocationAddedEvent
{
    int ACCOUNT_NO;
    AskTrendLocation location;

    public TrendLocationAddedEvent(int ACCOUNT_NO, AskTrendLocation location) {
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.location = location;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public AskTrendLocation getLocation() {
        return location;
    }

    public void setLocation(AskTrendLocation location) {
        this.location = location;
    }
}
