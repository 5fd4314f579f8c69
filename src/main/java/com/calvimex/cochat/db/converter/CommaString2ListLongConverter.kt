/*
 * Converts a list of longs to a comma-joined string and back, reading null or empty text as an
 * empty list.
 */
package com.calvimex.cochat.db.converter

class CommaString2ListLongConverter {

    fun convertToDatabaseValue(entityProperty: List<Long>): String = entityProperty.joinToString(",")

    fun convertToEntityProperty(databaseValue: String?): List<Long> {
        return if (!databaseValue.isNullOrEmpty()) {
            databaseValue.split(",").map { it.trim().toLong() }
        } else {
            emptyList()
        }
    }

}
