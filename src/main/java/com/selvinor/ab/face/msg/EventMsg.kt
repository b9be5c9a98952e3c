/*
 * Holds six string fields describing an event, each defaulting to empty.
 */
package com.selvinor.ab.face.msg

class EventMsg {

    var app:String = ""
    var pkg:String = ""
    var country:String = ""
    var event:String = ""
    var adType:String = ""
    var adGroup:String = ""
}
