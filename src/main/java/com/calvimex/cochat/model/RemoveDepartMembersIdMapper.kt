/*
 * Kotlin function object that turns a Long id into its decimal string.
 */
package com.calvimex.cochat.model

object RemoveDepartMembersIdMapper : Function1<Long, String> {
    override fun invoke(id: Long): String {
        return id.toString()
    }
}
