/*
 * Immutable event that pairs a type string with a data string.
 */
package com.misadex.ipspace.pd.view.pojo

data class InspectDataEvent(val type: String, val data: String)
