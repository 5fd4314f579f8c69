package com.calvimex.cochat.ui.dialog.bean

/**
 * One choice of an option picker: the id that a form sends, the name that the wheel shows.
 */
class CommonPickerBean(var id: Long, var name: String) {
    override fun toString(): String = name
}
