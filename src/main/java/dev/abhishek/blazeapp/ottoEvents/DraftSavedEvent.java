/*
 * Wraps one AskTweetDraft reference, stored as passed and returned by getDraft without copying, so
 * every receiver shares the same draft object; null is accepted.
 */
package dev.abhishek.blazeapp.ottoEvents;

import dev.abhishek.blazeapp.database.AskTweetDraft;

public class DraftSavedEvent
{
    AskTweetDraft draft;

    public DraftSavedEvent(AskTweetDraft draft) {

        this.draft = draft;
    }

    public AskTweetDraft getDraft() {
        return draft;
    }

    public void setDraft(AskTweetDraft draft) {
        this.draft = draft;
    }
}
