package com.wx.desktop.renderdesignconfig.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user data the scene conditions read (kept by UserData, saved as JSON through ConfigSpUtils): the
 * role shown, the DLCs owned, and the weather and temperature last sent by the app with the time they came.
 */
public class UserInfo {
    public int roleID;
    public List<UserData.PlayerDetail> dlcList = new ArrayList<>();
    /** Epoch ms of the last weather/temperature update. */
    public long dataUpdateTime;
    public int weather;
    public String temperature;
}
