/*
 * Builds a composable that lays out the direct-login page as stacked placeholders. It has a 32dp
 * cyan slot for the phone number, a 220x44dp cyan slot for the confirm button, a disabled
 * other-login button and a privacy agreement bar. The phone text, the confirm button and the
 * privacy bar are drawn only when the hosting View is in edit mode. Outside a design-time preview
 * the cyan slots stay empty and the privacy bar is left out. Spacers of 24, 16 and 20 dp set the
 * gaps between items.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.PrivacyTextHelper
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.AgreePrivacyCheckBar
import com.misadex.ipspace.login.ui.components.textStyles

/**
 * The lambda needs a ColumnScope receiver, such as a Column's content block, which stacks the
 * children in the order they are written.
 */
internal val directLoginPreview: @Composable() (ColumnScope.() -> Unit) = {
    Box(
        modifier = Modifier
            .wrapContentHeight()
            .height(32.dp)
            .background(Color.Cyan)
    ) {
        // The masked number is shown only in edit mode, in the shared phone-number text style.
        if (LocalView.current.isInEditMode) {
            Text(text = "188****8888",
                style = textStyles.phoneNumberStyle())
        }
    }
    Spacer(modifier = Modifier.height(24.dp))
    Box(
        modifier = Modifier
            .size(220.dp, 44.dp)
            .background(Color.Cyan)
    ) {
        // The cyan box keeps its 220x44dp size whether or not the button inside it is drawn.
        if (LocalView.current.isInEditMode) {
            ConfirmButton(text = stringResource(R.string.direct_login_confirm))
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
    ConfirmButton(text = stringResource(R.string.other_login),
        enabled = false)
    Spacer(modifier = Modifier.height(20.dp))
    if (LocalView.current.isInEditMode) {
        // The privacy text is built by passing currentComposer and 0 to createPrivacyClickText by
        // hand, and checked = true shows the agreed state.
        AgreePrivacyCheckBar(privacyTextBuilder = PrivacyTextHelper.createPrivacyClickText(currentComposer, 0),
            checked = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .padding(
                    top = 8.dp,
                    bottom = 16.dp
                ))
    }
}
