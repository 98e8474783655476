/*
 * Carries the recognized word list inside OriginResultBean; null when absent.
 */
package com.galvolio.sleep.bean

data class ResultBean (

    var word: List<String>?=null
)
