/*
 * Package name and locale country, written by AdFace.init at startup.
 */
package ad.dex.core

internal object AppConstants {
    var app = ""
    var country = ""
}
