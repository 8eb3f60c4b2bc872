/*
 * Holds int ids for XML resources, read like the string ids; every value begins with 0x7f15, so
 * none equals a string id.
 */
package com.wx.support;

public final class R$xml {
  public static final int standalone_badge = 0x7f150008;

  public static final int standalone_badge_gravity_bottom_end = 0x7f150009;

  public static final int standalone_badge_gravity_bottom_start = 0x7f15000a;

  public static final int standalone_badge_gravity_top_start = 0x7f15000b;

  public static final int standalone_badge_offset = 0x7f15000c;

  private R$xml() {
  }
}
