/*
 * Response data describing downloads for two resource levels of one role, each with its own update
 * flag, URL, check code, new version, size and force flag. The download fields keep their defaults
 * of empty strings, zero or false when the server omits them.
 */
package com.wx.desktop.core.httpapi.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GetResDownloadInfoRsp {

  public String rsaKey;

  @SerializedName("roleID") public int roleId;
  public int res1MinVersion;
  public int res2MinVersion;

  public boolean isUpdate1 = false;
  public String downUrl1 = "";
  public String checkCode1 = "";
  public int newVersion1 = 0;
  public long size1 = 0;
  public boolean isForce1 = false;


  public boolean isUpdate2 = false;
  public String downUrl2 = "";
  public String checkCode2 = "";
  public int newVersion2 = 0;
  public long size2 = 0;
  public boolean isForce2 = false;

  /**
   * True only when roleId is nonzero, downUrl1 and checkCode1 are both non-empty and size1 is
   * nonzero; for example roleId 5 with an empty downUrl1 gives false.
   */
  public boolean isLvl1ResInfoIsValid() {
    return roleId != 0
        && !TextUtils.isEmpty(downUrl1)
        && !TextUtils.isEmpty(checkCode1)
        && size1 != 0;
  }

  /**
   * Prints only the level-1 fields that the validity check reads.
   */
  public String getLvl1ResString() {
    return "GetResDownloadInfoRsp{" +
        "roleId=" + roleId +
        ", downUrl1='" + downUrl1 + '\'' +
        ", checkCode1='" + checkCode1 + '\'' +
        ", size1=" + size1 +
        '}';
  }

}
