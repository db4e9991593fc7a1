/*
 * Tags a notice as MENTION or DIRECT_MESSAGE and attaches an ACCOUNT_NO and free text. infoText
 * starts as an empty string, but the constructor always overwrites it, so a null argument leaves
 * it null.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class NewEvent
{
    public enum TYPE
    {
        MENTION,DIRECT_MESSAGE
    }
    TYPE type;
    int ACCOUNT_NO;
    String infoText="";

    public NewEvent(TYPE type, int ACCOUNT_NO,String infoText)
    {
        this.type = type;
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.infoText=infoText;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }
}
