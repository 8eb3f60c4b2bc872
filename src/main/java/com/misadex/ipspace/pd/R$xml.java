/*
 * Holds int identifiers for XML resources, one compile-time constant per name, with values rising
 * by one in name order; the private constructor blocks instances.
 */
package com.misadex.ipspace.pd;

public final class R$xml {
    public static final int standalone_badge = 2132017160;
    public static final int standalone_badge_gravity_bottom_end = 2132017161;
    public static final int standalone_badge_gravity_bottom_start = 2132017162;
    public static final int standalone_badge_gravity_top_start = 2132017163;
    public static final int standalone_badge_offset = 2132017164;

    private R$xml() {
    }
}
