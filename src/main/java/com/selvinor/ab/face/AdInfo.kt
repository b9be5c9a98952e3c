package com.selvinor.ab.face

/**
 * One application of AdDexConfig in the device's language, as ATestActivity shows it.
 */
class AdInfo {

    var name: String = ""
    var content: String = ""
    var contentShort: String = ""
    var star: String = "0"
    var starUser: String = "0"
    var downloadNum: String = "0"
    var apkIcon: String? = null
    var imageUrlList: Array<String>? = null
    var apkPkg: String? = null
    var type: String = ""
    var group: String = ""
}
