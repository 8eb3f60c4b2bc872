/*
 * Exposes a nanosecond time source and derives milliseconds from it by truncating conversion.
 */
package app.clock;

import java.util.concurrent.TimeUnit;

import app.annotation.TimeUnitMarker;

public interface Clock {

    @TimeUnitMarker
    default long now() {
        return TimeUnit.NANOSECONDS.toMillis(nowNanos());
    }


    @TimeUnitMarker
    long nowNanos();
}
