/*
 * Holds two shared item lambdas for lazy lists that receive a zero-based index and display it
 * one-based.
 */
package com.misadex.ipspace.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private object ScrollBarSingletons {
    /**
     * Index 0 renders as "Item 1"; the row fills the width with 16 dp padding on every side.
     */
    val itemLabelContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
        Text(
            text = "Item ${index + 1}",
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        )
    }

    /**
     * Shows only the number, so index 4 renders "5", with 8 dp horizontal and 16 dp vertical
     * padding.
     */
    val indexLabelContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
        Text(
            text = "${index + 1}",
            modifier = Modifier.padding(
                horizontal = 8.dp,
                vertical = 16.dp
            )
        )
    }
}
