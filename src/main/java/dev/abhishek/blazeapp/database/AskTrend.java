package dev.abhishek.blazeapp.database;

/**
 * One trend of a location: the query to search for and the name to show.
 */
public class AskTrend {
    String query;
    String name;

    public AskTrend(String query, String name) {
        this.query = query;
        this.name = name;
    }

    public String getQuery() {
        return query;
    }

    public String getName() {
        return name;
    }
}
