/*
 * Holds an ok flag and an ACCOUNT_NO set together at construction; both stay mutable through
 * setters, and neither is checked, so any int or boolean passes straight through.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class DirectMessageRefreshed
{
    boolean ok;
    int ACCOUNT_NO;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public DirectMessageRefreshed(boolean ok, int ACCOUNT_NO) {
        this.ok = ok;
        this.ACCOUNT_NO = ACCOUNT_NO;
    }




}
