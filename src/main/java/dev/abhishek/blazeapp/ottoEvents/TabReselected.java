/*
 * Pairs an ACCOUNT_NO with a tab_no, both plain ints stored unchecked, so negative or out-of-range
 * tab numbers pass straight through to receivers.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class TabReselected
{
    int ACCOUNT_NO;
    int tab_no;

    public TabReselected(int ACCOUNT_NO, int tab_no) {
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.tab_no = tab_no;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public int getTab_no() {
        return tab_no;
    }

    public void setTab_no(int tab_no) {
        this.tab_no = tab_no;
    }
}
