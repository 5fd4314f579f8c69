/*
 * Tags an untyped payload with one of three cloud-storage item type codes.
 */
package com.calvimex.cochat.bean

data class CloudStorageShowBean(val type:Int,var data:Any){
    companion object {
        const val TYPE_FILE:Int = 1
        const val TYPE_DIR:Int = 2
        const val TYPE_TRASHBIN:Int=3
    }
}
