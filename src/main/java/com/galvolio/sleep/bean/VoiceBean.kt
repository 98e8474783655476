/*
 * Top-level recognition result wrapping OriginResultBean; every field defaults to null or zero.
 */
package com.galvolio.sleep.bean

data class VoiceBean (
    var origin_result: OriginResultBean?=null,
    var error:Int=0,
    var best_result:String?=null,
    var result_type: String?=null,
    var results_recognition:List<String>?=null
)
