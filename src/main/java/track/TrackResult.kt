package track

/**
 * The outcome of a click on a pendant prompt button, for its tracking event: the result code (-1
 * while no step has set one) and the reason of a failure.
 */
class TrackResult {
    var result: Int = -1
    var failed: String = ""
}
