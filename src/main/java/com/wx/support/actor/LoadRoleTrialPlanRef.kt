/*
 * Function object used by RoleChangeMgrImpl.start: it passes a loaded trial plan to
 * startTrialOfPlan and returns that Completable.
 */
package com.wx.support.actor

import com.wx.desktop.core.httpapi.model.RoleChangePlan
import io.reactivex.Completable

internal class LoadRoleTrialPlanRef(val receiver: RoleChangeMgrImpl) : (RoleChangePlan) -> Completable {
  override operator fun invoke(plan: RoleChangePlan): Completable = receiver.startTrialOfPlan(plan)
}
