/*
 * Returns a new, empty ArrayList of any values every time it is invoked.
 */
package com.oplus.renderdesign.data.model

internal val ContinueUpdateVariablesInitializer: () -> ArrayList<Any> =
    { ArrayList() }
