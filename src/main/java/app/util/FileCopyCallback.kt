package app.util

/** The outcome of FileUtils.copyToDcim: exactly one of the two is called. */
interface FileCopyCallback {
    fun onFinish()

    fun onFailed()
}
