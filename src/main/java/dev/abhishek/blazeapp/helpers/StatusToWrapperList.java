/*
 * Wraps each Status of the given list in a StatusWrapper, keeping the order. wrap() builds a new
 * list on every call and leaves the source list as it was.
 */
package dev.abhishek.blazeapp.helpers;

import java.util.ArrayList;
import java.util.List;

import dev.abhishek.blazeapp.StatusWrapper;

import twitter4j.Status;

public class StatusToWrapperList {

    List<Status> statuses;

    public StatusToWrapperList(List<Status> statuses) {
        this.statuses = statuses;
    }

    public List<StatusWrapper> wrap() {
        List<StatusWrapper> wrappers = new ArrayList<>();
        for (Status status : statuses) {
            wrappers.add(new StatusWrapper(status));
        }
        return wrappers;
    }
}
