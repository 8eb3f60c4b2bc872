/*
 * Checks how RoleTrialDialogManager picks the expiry alert range for a trial role, and that
 * RoleTrialExpireTipDialog shows a view model's texts. Plans are built from a RoleTrialInfo whose
 * expireTs lies secondsLeft seconds from now. Each of its ranges counts seconds before expiry.
 */
package com.wx.desktop.common.dialog

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.wx.desktop.common.R
import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.core.bean.RoleTrialAlertTimeRange
import com.wx.desktop.core.bean.TrialDialogParam
import com.wx.desktop.core.httpapi.model.RoleChangePlan
import com.wx.desktop.core.bean.RoleTrialInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoleTrialDialogTest {
    /**
     * A range runs from the larger seconds-before-expiry value down to the smaller one, so
     * range(3600, 1800) covers the hour down to the half hour.
     */
    private fun range(from: Int, to: Int, alerted: Boolean = false) = RoleTrialAlertTimeRange().also {
        it.from = from
        it.to = to
        it.alerted = alerted
    }

    private fun plan(secondsLeft: Long, vararg ranges: RoleTrialAlertTimeRange) = RoleChangePlan.createFromRoleTrial(
        RoleTrialInfo().also {
            it.roleId = 7
            // expireTs is in epoch seconds, so the millisecond clock is divided by 1000 before
            // adding secondsLeft.
            it.expireTs = System.currentTimeMillis() / 1000 + secondsLeft
            it.times = ranges.toList()
        })

    @Test
    fun theFirstUnalertedRangeAroundNowIsChosen() {
        val hour = range(3600, 1800)
        val lastHalfHour = range(1800, 0)
        // 40 minutes before expiry: inside the 60..30 minutes range
        assertSame(hour, RoleTrialDialogManager.findTrialExpireAlertTimeRange(plan(2400, hour, lastHalfHour)))
        // an alerted range is not shown again
        assertNull(RoleTrialDialogManager.findTrialExpireAlertTimeRange(plan(2400, range(3600, 1800, alerted = true))))
        // the H5 page asks by the time it says is left
        val param = TrialDialogParam().also { it.leftTime = 1000 }
        // With leftTime 1000 in the param, the real expiry 99999 seconds away does not decide.
        // 1000 lies in 1800..0 and not in 3600..1800, so the second range is returned.
        assertSame(lastHalfHour, RoleTrialDialogManager.findTrialExpireAlertTimeRange(plan(99999, hour, lastHalfHour), param))
    }

    @Test
    fun dialogShowsTheModelTexts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The button texts are string resource ids, so the asserts below compare against the texts
        // those resources resolve to.
        val model = RoleTrialDialogViewModel("试用即将到期", "line1", R.string.buy_month_card, 7, 600, 1).also {
            it.subBtnText = R.string.buy_forever
            it.textLine2 = "line2"
        }
        val dialog = RoleTrialExpireTipDialog.create(activity, model, RoleTrialExpireTipDialog.BATHMOS)
        // The dialog must be shown before findViewById can find its views.
        dialog.show()

        assertEquals("试用即将到期", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals("开通月卡", dialog.findViewById<Button>(R.id.float_dialog_main_btn)!!.text.toString())
        assertEquals("永久购买", dialog.findViewById<Button>(R.id.float_dialog_sub_btn)!!.text.toString())
        assertEquals("line2", dialog.findViewById<TextView>(R.id.line2_text)!!.text.toString())
    }
}
