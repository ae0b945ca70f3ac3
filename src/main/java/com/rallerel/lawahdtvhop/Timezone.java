package com.rallerel.lawahdtvhop;

/**
 * Holds the listener that Launcher implements for time-zone look-ups (HomeActivity runs its own
 * look-up through Constants.timezoneURL).
 */
public class Timezone {

    public interface TimezoneListener {
        void onBeforeConcluded();

        void onAfterConcluded(String result);
    }
}
