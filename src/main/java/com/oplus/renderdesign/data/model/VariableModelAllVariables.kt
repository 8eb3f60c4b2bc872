/*
 * Returns a new, empty String-keyed HashMap every time it is invoked.
 */
package com.oplus.renderdesign.data.model

internal val AllVariablesInitializer: () -> HashMap<String, Any> =
    { HashMap() }
