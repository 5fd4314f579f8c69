package com.calvimex.cochat.db.converter

class CommaString2ListIntConverter {

    fun convertToDatabaseValue(entityProperty: List<Int>): String {
        return entityProperty.joinToString { it.toString() }
    }

    // Stored values are joined with ", ", so items are trimmed; an empty list is stored as ""
    fun convertToEntityProperty(databaseValue: String?): List<Int>? {
        // A non-numeric item throws NumberFormatException; a null value gives null.
        return databaseValue?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toInt() }
    }

}
