package dev.abhishek.blazeapp.database;

import java.io.Serializable;

/**
 * A saved search of an account. Serializable, because it travels as an intent extra to
 * TwitterUtilityService.
 */
public class AskSavedSearch implements Serializable {
    String name;
    String query;
    long id;

    public AskSavedSearch(String name, String query, long id, long createdAt) {
        this.name = name;
        this.query = query;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public long getId() {
        return id;
    }
}
