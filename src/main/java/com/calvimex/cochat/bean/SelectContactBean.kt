/*
 * One row of a contact picker list, where type holds one of the three TYPE_ constants.
 */
package com.calvimex.cochat.bean

/**
 * @Description 选择联系人列表数据
 */
data class SelectContactBean(var type: Int, //三种类型：联系人、群组、部门
                        var dataId: Long,//对应联系人或者群组或者部门id
                        var data: Any,//如果是联系人：联系人详情SelectContactDetailBean 如果是群组：群组详情GroupDetailBean 如果是部门：部门详情DepartmentBean
                        var desc: String = ""//adapter里面显示的数据
) {

    companion object {
        const val TYPE_CONTACT = 1
        const val TYPE_GROUP = 2
        const val TYPE_DEPARTMENT = 3
    }

    /**
     * isSelected is declared in the body, so the data class's equals, hashCode and copy ignore it.
     */
    var isSelected = false
}
