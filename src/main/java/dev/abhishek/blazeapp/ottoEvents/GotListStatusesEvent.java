package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

import twitter4j.Status;

/**
 * The statuses of a user list, as fetched by GetListStatuses.
 */
public class GotListStatusesEvent
{
    List<Status> statusList;

    public GotListStatusesEvent(List<Status> statusList) {
        this.statusList = statusList;
    }

    public List<Status> getStatusList() {
        return statusList;
    }
}
