package app.service

/** Whether an SDK setFeature call is running (set and cleared by ServiceProvider.call). */
class SetFeatureState {
    @Volatile
    private var running = false

    fun isInProgress(): Boolean = running

    fun setInProgress(value: Boolean) {
        running = value
    }
}
