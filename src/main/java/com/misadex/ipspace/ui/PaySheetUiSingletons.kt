/*
 * Keeps composable lambdas as fields of a private object, so each lambda instance is created once,
 * when the object initializes, and is then shared by every use.
 */
package com.misadex.ipspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.misadex.pay.domestic.R

private object PaySheetUiSingletons {
    /**
     * The label uses the shared font14 token from paySheetTokens.
     */
    val confirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.confirm),
            style = paySheetTokens.font14
        )
    }

    /**
     * With a null contentDescription, accessibility services treat the icon as decorative and skip
     * it.
     */
    val closeIconContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    /**
     * Takes the first entry of PaymentMethods.all(); an empty list makes first() throw
     * NoSuchElementException.
     */
    val sampleSheetContent: @Composable () -> Unit = {
        PaySheetUi(
            PayUiState(
                productInfo = ProductInfo(
                    title = "购买某个角色",
                    price = 100.02023f,
                    availableParameters = defaultPayParameters()
                ),
                selectedPaymentMethod = PaymentMethods.all().first(),
            ),
        )
    }
}
