// Stand-in for Pollfish's survey panel position (plain survey-ad stand-in, not served by any registry).
package com.pollfish.constants;

public enum Position {
    BOTTOM_LEFT
}
