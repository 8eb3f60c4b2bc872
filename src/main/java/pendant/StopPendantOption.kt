/*
 * Options for stopping a pendant; by default byUser is false and stopMine is true.
 */
package pendant

data class StopPendantOption(
    val byUser: Boolean = false,
    val stopMine: Boolean = true
)
