package user.data

import com.tencent.mmkv.MMKV
import logging.Logger3

class UserDataStore(
    private val accountId: String,
) {
    fun getData(key: String): String {
        val userConfigMmkv = getUserConfigMmkv(accountId)
        if (userConfigMmkv == null) {
            Logger3.e("UserDataRepoMmkv", "getDataByKey accountId:$accountId " + "userConfigMmkv is null")
            // A store that can't be opened reads as an empty string, the same as a missing key.
            return ""
        }
        val data = userConfigMmkv.getString(key, "")
        Logger3.i("UserDataRepoMmkv", "getDataByKey accountId:$accountId, key:$key, value:$data")
        // getString was given a non-null default, which the !! relies on.
        return data!!
    }

    fun removeData(key: String) {
        val userConfigMmkv = getUserConfigMmkv(accountId)
        if (userConfigMmkv == null) {
            Logger3.e("UserDataRepoMmkv", "getDataByKey accountId:$accountId " + "userConfigMmkv is null")
            return
        }
        userConfigMmkv.remove(key)
        Logger3.i("UserDataRepoMmkv", "removeData accountId:$accountId, key:$key")
    }

    fun saveData(key: String, data: String) {
        val userConfigMmkv = getUserConfigMmkv(accountId)
        if (userConfigMmkv == null) {
            Logger3.e("UserDataRepoMmkv", "getDataByKey accountId:$accountId " + "userConfigMmkv is null")
            return
        }
        userConfigMmkv.putString(key, data)
        Logger3.i("UserDataRepoMmkv", "saveOrUpdate accountId:$accountId, key:$key, data:$data")
    }

    companion object {
        private var mmkvInstance: MMKV? = null
        /**
         * The store is created for the accountId of the call and kept until a call passes a
         * different accountId, which opens that account's store in its place.
         */
        fun getUserConfigMmkv(accountId: String): MMKV? {
            val cached = mmkvInstance
            if (cached == null || cached.mmapID() != "user_data_$accountId") {
                val tag = "UserDataRepoMmkv"
                // The literal is an interned constant, so every caller locks the same monitor. The
                // second check stops two threads opening the same account's store twice.
                synchronized(tag) {
                    val current = mmkvInstance
                    if (current == null || current.mmapID() != "user_data_$accountId") {
                        try {
                            MMKV.initialize(Logger3.context)
                            mmkvInstance = MMKV.mmkvWithID("user_data_$accountId", MMKV.MULTI_PROCESS_MODE, "<mmkv-crypt-key>")
                            return mmkvInstance
                        } catch (th: Throwable) {
                            // On failure nothing is cached, so this returns null and the next call
                            // tries again.
                            Logger3.issueReporter.report("getUserConfigMmkv error " + th.message)
                            return null
                        }
                    }
                    return current
                }
            }
            return cached
        }
    }
}
