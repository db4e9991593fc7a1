package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

/**
 * The stored searches and screen names that feed the autocomplete boxes.
 */
public class GotSearchEvent
{
    List<String> searches;

    public GotSearchEvent(List<String> searches) {
        this.searches = searches;
    }

    public List<String> getSearches() {
        return searches;
    }
}
