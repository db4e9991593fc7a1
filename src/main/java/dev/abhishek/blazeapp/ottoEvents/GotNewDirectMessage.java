/*
 * Carries one twitter4j DirectMessage together with its raw json text, two flags named ok and
 * received, and an ACCOUNT_NO. Every field is set by the single constructor and can be replaced
 * through its setter; nothing checks that json matches the DirectMessage.
 */
package dev.abhishek.blazeapp.ottoEvents;

import java.io.Serializable;

import twitter4j.DirectMessage;

/**
 * Default Java serialization writes these fields, which works only when the DirectMessage held at
 * run time is itself serializable; otherwise writeObject throws NotSerializableException.
 */
public class GotNewDirectMessage implements Serializable
{
    DirectMessage directMessage;
    boolean ok;
    boolean received;
    int ACCOUNT_NO;
    String json;

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public GotNewDirectMessage(DirectMessage directMessage, boolean ok, boolean received, int ACCOUNT_NO, String json) {
        this.directMessage = directMessage;
        this.ok = ok;
        this.received = received;
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    public DirectMessage getDirectMessage() {
        return directMessage;
    }

    public void setDirectMessage(DirectMessage directMessage) {
        this.directMessage = directMessage;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
