/*
 * Declares what a trial dialog view must support: teardown, disabling button clicks and hiding its
 * views.
 */
package com.wx.desktop.common.dialog;

public interface IRoleTrialDialog {

  void destroy();

  void disableButtonClick(boolean disabled);

  void hideViews();
}
