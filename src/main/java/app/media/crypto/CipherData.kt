/*
 * Pairs a key string with an IV string as a value type; equality and hash cover both fields, so
 * equal pairs are interchangeable as map keys.
 */
package app.media.crypto

class CipherData(@JvmField val key: String, @JvmField val iv: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CipherData) return false
        if (key != other.key) return false
        if (iv != other.iv) return false
        return true
    }

    override fun hashCode(): Int =
        key.hashCode() * 31 + iv.hashCode()

    override fun toString(): String = "CipherData(key=$key, iv=$iv)"
}
