/*
 * Raw recognition payload nested in VoiceBean; every field has a default.
 */
package com.galvolio.sleep.bean

data class OriginResultBean (var corpus_no:Long=0,var err_no:Int=0, var result: ResultBean?=null, var sn:String?=null,var voice_energy:Double=0.0
)
