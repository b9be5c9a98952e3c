package ad.dex.core

import android.util.Base64

internal class KeyDecoder(index: Int) {
    /**
     * Left unset when index is outside keys; decodeKey then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var key: String
    init {
        if(index>=0&&index<keys.size) {
            key = keys[index]
        }
    }

    // The Base64 text holds a hex string; each pair of hex digits becomes one byte
    fun decodeKey():String {
        val enData = Base64.decode(key, Base64.URL_SAFE).toString(Charsets.UTF_8);
        // Two hex digits make one byte, so the output is half the text length.
        val deData = ByteArray(enData.length / 2)
        for(i in enData.indices step 2) {
            val index = i / 2
            deData[index] = Integer.parseInt(enData.substring(i, i + 2), 16).toByte()
        }
        return String(deData, Charsets.UTF_8)
    }

    companion object {
        private val keys = arrayOf<String>(
            "MzE2NDMyNjkzMTM3NjI2NDY0N2E3MDYxNzYzMTZhNzk="
        )
    }
}
