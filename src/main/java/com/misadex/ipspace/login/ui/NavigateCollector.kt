/*
 * Flow collector that navigates to each emitted route and pops every entry above startRoute, so
 * startRoute stays at the bottom.
 */
package com.misadex.ipspace.login.ui

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

class NavigateCollector(
    private val controller: NavHostController,
    private val startRoute: String
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        controller.navigate(value) {
            // Example: with the stack start, a, b, emitting c leaves start, c.
            popUpTo(startRoute)
        }
    }
}
