// Stand-in for Pollfish's "no survey" listener (plain survey-ad stand-in, not served by any registry).
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
