/*
 * Shows the phone-authentication flow as a sheet anchored to the bottom of the screen.
 * PhoneAuthPage takes a navigator state from the view model, watches its loginMode, reports each
 * mode to the view model and passes it to NavigateCollector along with navController and
 * startRoute. The NavHost sits inside BottomAlignedLayout. There, a tap on the empty area above
 * the content or a back press closes the sheet, while a tap elsewhere in the column hides the soft
 * keyboard.
 */
package com.misadex.ipspace.login.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.util.DisplayUtil
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import kotlinx.coroutines.flow.onEach

@Composable
private fun BottomAlignedLayout(
    onClickOutside: () -> Unit = {},
    content: @Composable () -> Unit
) {
    val ime = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    val screenMetrics = DisplayUtil.getStatusBarHeightDp(context)
    // With a status bar height of 24, the top padding becomes 24.dp + 8.dp = 32.dp.
    val headerSpacing = 8
    // Keep the content below the top inset plus a small spacing
    val topContentPadding = (screenMetrics).dp + headerSpacing.dp

    // Arrangement.Bottom pushes the content down, and indication = null suppresses any ripple on
    // these tap areas.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = topContentPadding)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                ime?.hide()
            },
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the spacer all the height the content leaves free, so that area is the
        // outside tap target.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClickOutside
                )
        )

        content()
    }
}

@Preview
@Composable
private fun BottomAlignedLayoutPreview() {
    BottomAlignedLayout {
    }
}

@Composable
fun PhoneAuthPage(
    startRoute: String,
    viewModel: PhoneAuthViewModel = viewModel(),
    navController: NavHostController = rememberNavController()
) {
    // remember keeps one navigator object, shared by the flow below and the nav graph.
    val baseUiState = remember { viewModel.getNavigator() }

    // Keyed on Unit, the collection starts once and runs while the page stays composed, calling
    // onLoginModeChanged before NavigateCollector sees each mode.
    LaunchedEffect(Unit) {
        snapshotFlow { baseUiState.loginMode }
            .onEach { viewModel.onLoginModeChanged(it) }
            .collect(NavigateCollector(navController, startRoute))
    }
    // Back is always intercepted, so it closes the sheet instead of popping navController entries.
    BackHandler(enabled = true) {
        viewModel.closeLoginSheet()
    }

    BottomAlignedLayout(onClickOutside = viewModel::closeLoginSheet) {
        NavHost(
            modifier = Modifier.animateContentSize(),
            navController = navController,
            startDestination = startRoute,
            builder = PhoneAuthNavGraph(baseUiState, viewModel)
        )
    }
}
