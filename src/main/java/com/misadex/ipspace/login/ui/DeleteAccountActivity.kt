/*
 * Shows the account-deletion flow as a Compose screen hosted by an activity. The companion start
 * method sends a process event and opens the activity with a slide-in animation. onCreate
 * registers the activity with DeleteAccountManager through a weak reference and sets
 * ThemeWrappedContent as its content. DeleteAccountPage runs a two-route NavHost, "confirmation"
 * and "countdown", and hands route changes, the terms checkbox state and the countdown value to
 * DeleteAccountViewModel. Both routes share one layout: a back-arrow header with the page content
 * below it. When the activity is finishing, onDestroy reports false to the manager, and every
 * destroy clears the reference.
 */
package com.misadex.ipspace.login.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.app.ActivityOptionsCompat
import app.datastore.SendEventHelper
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.delete.DeleteAccountManager
import com.wx.desktop.core.base.view.AbstractActivity
import java.lang.ref.WeakReference
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.misadex.ipspace.login.logic.delete.DeleteAccountViewModel
import com.misadex.ipspace.login.ui.components.AgreePrivacyCheckBar
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.customColors
import com.misadex.ipspace.login.ui.components.textStyles
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme

/**
 * The activity only wires up transition animations and the manager's reference; all screen content
 * comes from the composables below it.
 */
class DeleteAccountActivity : AbstractActivity() {
    companion object {

        /**
         * Can be called from any Context. Android refuses to start an activity from a non-activity
         * context unless FLAG_ACTIVITY_NEW_TASK is set, so that flag is added only in that case.
         * The animation pair slides the new screen in from the right while the caller fades out.
         */
        fun start(context: Context) {
            SendEventHelper.sendProcessEventWithJson(
                "EVENT_START_OTHER_APP_ACTIVITY", "true"
            )
            val intent = Intent(context, DeleteAccountActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val options = ActivityOptionsCompat.makeCustomAnimation(
                context,
                R.anim.right_slide_in,
                R.anim.fade_out
            )
            context.startActivity(intent, options.toBundle())
        }
    }

    /**
     * overridePendingTransition goes after super.finish() so it replaces the default exit
     * animation. It mirrors start's pair: the screen below fades in while this one slides out to
     * the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager holds only a weak reference, so it can reach the current activity without
        // keeping a destroyed one alive.
        DeleteAccountManager.instance.activityWeakRef = WeakReference(this)
        setContent {
            ThemeWrappedContent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving without a result answers the waiting caller, so a later start is not refused.
        if (isFinishing) DeleteAccountManager.instance.finishDeleteAccount(false)
        // This runs on every destroy, including configuration changes. In that case isFinishing is
        // false, no result is reported, and the recreated instance registers itself again in its
        // own onCreate.
        DeleteAccountManager.instance.activityWeakRef.clear()
    }
}


/**
 * DeleteHeader 绘制带返回按钮的标题栏。
 */
@Composable
private fun DeleteHeader(
    title: String,
    modifier: Modifier = Modifier,
    onBackAction: () -> Unit = {},
) {
    Box(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(
                onClick = onBackAction,
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                )
            }
            // The ARGB value 0xD9000000 is black with alpha 0xD9, which is 217 of 255, or about
            // 85% opacity. DeleteNoticeItem uses the same colour.
            Text(
                text = title,
                color = Color(0xD9000000),
                style = textStyles.font18,
            )
        }
    }
}

/**
 * DeleteNoticeItem 将注销前提示项提炼为可复用单元。
 */
@Composable
private fun DeleteNoticeItem(title: String) {
    Text(
        text = title,
        color = Color(0xD9000000),
        style = textStyles.font16,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 10.dp),
    )
}

/**
 * DeleteNotices 汇集注销前的风险提醒。
 */
@Composable
private fun DeleteNotices(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White)
            .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val notices = stringArrayResource(R.array.delete_account_notices)
        // One DeleteNoticeItem is drawn per entry of the string array, in resource order. An empty
        // array still draws the white rounded box with its 20 dp top and 14 dp bottom padding.
        notices.forEach { item ->
            DeleteNoticeItem(title = item)
        }
    }
}

/**
 * DeleteAccountMainLayout 统一注销页面的头部与内容容器。
 */
@Composable
private fun DeleteAccountMainLayout(
    title: String,
    modifier: Modifier = Modifier,
    onBackAction: () -> Unit = {},
    pageClickAction: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // clickable is applied before systemBarsPadding, so the tap area also covers the system-bar
    // insets. When pageClickAction is null the clickable is disabled, and the empty fallback
    // lambda only satisfies the non-null onClick parameter.
    Column(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                enabled = pageClickAction != null,
                onClick = pageClickAction ?: {},
            )
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        DeleteHeader(
            title = title,
            modifier = Modifier.fillMaxWidth(),
            onBackAction = onBackAction,
        )
        content()
    }
}

/**
 * DeleteAccountPage 负责确认页与倒计时页的导航切换。
 */
@Composable
private fun DeleteAccountPage(
    viewModel: DeleteAccountViewModel = viewModel(),
    navController: NavHostController = rememberNavController(),
) {
    // On the confirmation route, both the header arrow and system back call cancelDeletion. The
    // page itself never calls finish.
    val backAction: () -> Unit = {
        viewModel.cancelDeletion()
    }
    BackHandler {
        // On the countdown route, system back returns to confirmation instead of cancelling. If
        // currentDestination is null, the safe call yields null, which is not equal to
        // "countdown", so the cancel branch runs.
        if (navController.currentDestination?.route == "countdown") {
            viewModel.navigateToConfirmation(navController)
        } else {
            backAction.invoke()
        }
    }
    // No route change happens directly in this composable; each one is delegated to the view
    // model, which receives navController.
    NavHost(
        navController = navController,
        startDestination = "confirmation",
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
    ) {
        composable("confirmation") {
            DeleteAccountMainLayout(
                title = stringResource(R.string.delete_account_comfirmation_title),
                onBackAction = backAction,
            ) {
                Spacer(modifier = Modifier.height(34.dp))
                Image(
                    painter = painterResource(id = R.drawable.img_delete_account_mark),
                    contentDescription = null,
                    modifier = Modifier.size(70.dp),
                )
                Spacer(modifier = Modifier.height(16.dp))
                Column(
                    modifier = Modifier.padding(horizontal = 30.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.delete_account_notice_title),
                        color = customColors.label,
                        textAlign = TextAlign.Center,
                        style = textStyles.font18,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 9.dp),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.delete_account_notice_description),
                        color = Color(0x8C000000),
                        textAlign = TextAlign.Center,
                        style = textStyles.font16,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                DeleteNotices(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                )
                Spacer(modifier = Modifier.height(12.dp))
                // collectAsState recomposes this page whenever the view model emits a new
                // tosChecked value, so the checkbox always shows the view model's state.
                val checked by viewModel.tosChecked.collectAsState()

                // The checkbox shows the view model state, and each toggle is written back through
                // setTosChecked rather than kept locally.
                AgreePrivacyCheckBar(
                    annotatedHelper = viewModel.defaultDeleteTosClickableHelper(),
                    modifier = Modifier
                        .wrapContentSize(),
                    isChecked = checked,
                    isCheckBoxAlignedTop = false,
                    onPrivacyCheckedChanged = { viewModel.setTosChecked(it) },
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The button is always enabled and does not read checked itself. Both the checkbox
                // requirement and the move to the next route are left to onConfirmation.
                ConfirmButton(
                    stringResource(R.string.delete_account_comfirmation),
                    primaryColor = Color(0xFFDE5219),
                    onClick = {
                        viewModel.onConfirmation(navController)
                    },
                )
            }
        }
        composable("countdown") {
            // The loading ring turns a full 360 degrees every 2000 ms at constant speed, then
            // jumps back to 0. For example, 500 ms into a cycle it is at 90 degrees.
            val infiniteTransition = rememberInfiniteTransition(label = "count_down_anim")
            val rotate by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 2000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "count_down_rotate",
            )
            // On this route, the header arrow, a tap anywhere on the page and the regret button
            // all call navigateToConfirmation, so any touch leaves the countdown.
            DeleteAccountMainLayout(
                title = stringResource(R.string.delete_account_comfirmation_title),
                onBackAction = {
                    viewModel.navigateToConfirmation(navController)
                },
                pageClickAction = {
                    viewModel.navigateToConfirmation(navController)
                },
            ) {
                Box(
                    modifier = Modifier.padding(top = 30.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(
                            id = R.drawable.img_delete_account_waiting_mark,
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(70.dp),
                    )
                    // The Box stacks its children in order, so the 82 dp rotating ring is drawn
                    // over the 70 dp static mark and centred on it.
                    Image(
                        painter = painterResource(
                            id = R.drawable.img_delete_account_loading,
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(82.dp)
                            .rotate(rotate),
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                // count is the format argument of delete_account_regret, so the button text
                // changes with each countdown emission.
                val count by viewModel.countdown.collectAsState()
                Text(
                    text = stringResource(R.string.deleting_accout),
                    style = textStyles.font18,
                    modifier =Modifier.padding(horizontal = 30.dp)
                )
                TextButton(
                    onClick = {
                        viewModel.navigateToConfirmation(navController)
                    },
                ) {
                    Text(
                        text = stringResource(R.string.delete_account_regret, count),
                        color = Color(0xBAFF0000),
                    )
                }
            }
        }
    }
}

/**
 * The page in the login theme, with its own view model through viewModel() and a fresh nav
 * controller, starting on "confirmation".
 */
@Composable
fun ThemeWrappedContent() {
    PhoneAuthTheme(
        content = {
            DeleteAccountPage()
        },
    )
}
