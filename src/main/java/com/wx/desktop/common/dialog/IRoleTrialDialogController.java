/*
 * Declares the actions a trial dialog controller handles: buying, buying or using a month card,
 * user cancel or close, detaching, and taking a new RoleTrialDialogViewModel.
 */
package com.wx.desktop.common.dialog;

import com.wx.desktop.common.bean.RoleTrialDialogViewModel;

public interface IRoleTrialDialogController {

  void buy();

  void buyMonthCard();

  void detach();

  void onUserCancelOrClose();

  void updateModel(RoleTrialDialogViewModel roleTrialDialogViewModel);

  void useMonthCard();
}
