/*
 * Holds the selection screen's roles, indexes, texts, visibility and padding as Compose mutable
 * state that the view code can read and write.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.viewmanager

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.misadex.ipspace.bathmos.rn_native.data.Role

class SelectionState {
    var roles by mutableStateOf(emptyList<Role>())
    /**
     * Both indexes start at -1, before any roles are loaded.
     */
    var currentIndex by mutableStateOf(-1)
    var title by mutableStateOf("")
    var visible by mutableStateOf(true)
    var primaryText by mutableStateOf("")
    var secondaryText by mutableStateOf("")
    var currentRoleIndex by mutableStateOf(-1)
    /**
     * PaddingValues() with no arguments means zero padding on every side.
     */
    var contentPadding by mutableStateOf(PaddingValues())
}
