package dev.abhishek.blazeapp.database;

/**
 * A muted word or phrase and whether the mute is on.
 */
public class TextMute {
    String text;
    boolean enabled;

    public TextMute(String text, Boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
