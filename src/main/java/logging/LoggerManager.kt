package logging

import android.content.Context
import android.util.Log

/** The log-file settings that a [DefaultLogger] writes by, made once at the start through [Builder]. */
class LoggerManager {
    enum class Level(val priority: Int) { DEBUG(Log.DEBUG) }

    /** [publicKey] is the key for sealing log files; nothing seals them yet: the files are plain text. */
    class Config(
        val publicKey: String?,
        val level: Level,
        val folderName: String,
        val processName: String?,
    ) {
        var maxFileCount = Int.MAX_VALUE
            private set

        fun setMaxFileCount(count: Int) {
            maxFileCount = count
        }
    }

    class Builder(context: Context) {
        private var logSwitch = true
        private var publicKey: String? = null
        private var level = Level.DEBUG
        private var folderName = "log"
        private var processName: String? = null

        fun setLogSwitch(on: Boolean) = apply { logSwitch = on }
        fun setPublicKey(key: String?) = apply { publicKey = key }
        fun setLevel(level: Level) = apply { this.level = level }
        fun setFolderName(name: String) = apply { folderName = name }
        fun setProcessName(name: String?) = apply { processName = name }

        /** Makes the config the current one; the log switch turns logcat's debug lines on or off. */
        fun build(): Config {
            val made = Config(publicKey, level, folderName, processName)
            config = made
            Logger.isEnabled = logSwitch
            return made
        }
    }

    companion object {
        @JvmStatic var config: Config? = null
            private set
    }
}
