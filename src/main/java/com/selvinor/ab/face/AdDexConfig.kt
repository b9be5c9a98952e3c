/*
 * Holds ad configuration as plain mutable fields with defaults: an on switch, count and offset
 * limits, levels with weights, an exception rule that lists Wi-Fi names and country codes, and an
 * array of Application entries. Nothing here reads or validates the values.
 */
package com.selvinor.ab.face

class AdDexConfig {
    class ExceptionRule {
        var wifiNames: Array<String> = arrayOf("ExampleNet_2.4G", "ExampleNet_5G")
        var countryCodes: Array<String> = arrayOf("CN")
    }

    class Application {
        companion object {
            /**
             * String values for Application.type and group; type defaults to TYPE_INTERSTITIAL and
             * group defaults to GROUP_ADMOB.
             */
            const val TYPE_BANNER = "banner"
            const val TYPE_INTERSTITIAL = "interstitial"
            const val TYPE_VIDEO = "video"

            const val GROUP_ADMOB = "admob"
            const val GROUP_BYTEDANCE = "byteDance"
        }

        var loadWeight = 0f
        var weight = 0

        var apkUrl: String? = ""
        var apkPkg: String? = ""

        /**
         * Text and image fields are maps keyed by String rather than single values, and each
         * starts empty.
         */
        var apkIcon:Map<String,String> = mutableMapOf()

        var imageUrl:Map<String,String> = mutableMapOf()
        var imageUrlList:Map<String,Array<String>> = mutableMapOf()

        var name: Map<String,String> = mutableMapOf()

        var content: Map<String,String> = mutableMapOf()
        var contentShort: Map<String,String> = mutableMapOf()
        var type: String = TYPE_INTERSTITIAL
        var group: String = GROUP_ADMOB
        /**
         * Ratings and the download count are kept as strings that default to "0".
         */
        var star: String = "0"
        var starUser: String = "0"
        var downloadNum: String = "0"
    }

    var isOpen: Boolean = false
    var numMax: Int = 0
    var offSet: Int = 0
    var levels:IntArray = intArrayOf()
    var levelWeight:Float = 0f
    var weight:Float = 0f
    var exception: ExceptionRule = ExceptionRule()

    var apps:MutableList<String> = arrayListOf()
    var application:Array<Application> = arrayOf()
}
