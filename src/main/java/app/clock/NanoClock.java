/*
 * Narrows Clock by redeclaring nowNanos, adding no new members or defaults.
 */
package app.clock;

import app.annotation.TimeUnitMarker;

public interface NanoClock extends Clock {

    @Override
    @TimeUnitMarker
    long nowNanos();
}
