/*
 * Package-private enum of three states: IDLE, NOT_SUPPORT, VALID.
 */
package com.wx.desktop.third.stdid;

enum StdIDManagerState {
    IDLE,
    NOT_SUPPORT,
    VALID
}
