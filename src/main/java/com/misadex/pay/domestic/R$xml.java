/*
 * Holds five compile-time int constants for named xml entries, numbered consecutively from
 * 2132017160 to 2132017164, in a final class whose private constructor prevents instances.
 */
package com.misadex.pay.domestic;

/** @noinspection unused*/
public final class R$xml {
    public static final int standalone_badge = 2132017160;
    public static final int standalone_badge_gravity_bottom_end = 2132017161;
    public static final int standalone_badge_gravity_bottom_start = 2132017162;
    public static final int standalone_badge_gravity_top_start = 2132017163;
    public static final int standalone_badge_offset = 2132017164;

    private R$xml() {}
}
