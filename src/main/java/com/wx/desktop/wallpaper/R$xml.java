/*
 * Holds six int constants naming xml resources by identifier; the private constructor and final
 * modifier leave only these static values to use.
 */
package com.wx.desktop.wallpaper;

public final class R$xml {
    public static final int standalone_badge = 2132017160;
    public static final int standalone_badge_gravity_bottom_end = 2132017161;
    public static final int standalone_badge_gravity_bottom_start = 2132017162;
    public static final int standalone_badge_gravity_top_start = 2132017163;
    public static final int standalone_badge_offset = 2132017164;
    public static final int wallpaper = 2132017166;

    private R$xml() {
    }
}
