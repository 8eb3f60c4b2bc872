/*
 * Holds one download's size, save path, URL, id and md5, plus a mutable unzipPath set after
 * construction. Equality and hashing cover only the five constructor fields, so two items
 * differing only in unzipPath compare equal and share a hash, while toString prints all six.
 */
package app.download

class DownloadItem(
    val fileSize: Long,
    val savePath: String,
    val downloadUrl: String,
    val downloadId: String,
    val md5: String
) {
    var unzipPath:String? = null
    override fun toString(): String {
        return "DownloadItem(fileSize=$fileSize, savePath='$savePath', downloadUrl='$downloadUrl', downloadId='$downloadId', md5='$md5', unzipPath=$unzipPath)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadItem) return false

        if (fileSize != other.fileSize) return false
        if (savePath != other.savePath) return false
        if (downloadUrl != other.downloadUrl) return false
        if (downloadId != other.downloadId) return false
        if (md5 != other.md5) return false

        return true
    }

    /**
     * Folds the same five fields that equals checks with the usual 31 multiplier, so equal items
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = fileSize.hashCode()
        result = 31 * result + savePath.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        result = 31 * result + downloadId.hashCode()
        result = 31 * result + md5.hashCode()
        return result
    }
}
