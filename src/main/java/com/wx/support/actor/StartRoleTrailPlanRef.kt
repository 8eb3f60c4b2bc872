/*
 * Function object used by startRoleTrial: it passes the newly built trial plan to startTrialOfPlan
 * and returns that Completable.
 */
package com.wx.support.actor

import com.wx.desktop.core.httpapi.model.RoleChangePlan
import io.reactivex.Completable

internal class StartRoleTrailPlanRef(val receiver: RoleChangeMgrImpl) : (RoleChangePlan) -> Completable {
  override operator fun invoke(it: RoleChangePlan): Completable = receiver.startTrialOfPlan(it)
}
