package com.wx.desktop.third.stdid;

enum StdIDManager$State {
    IDLE,
    NOT_SUPPORT,
    VALID
}
