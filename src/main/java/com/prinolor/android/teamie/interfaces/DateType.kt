/*
 * Four date spans, from a single day up to a whole year.
 */
package com.prinolor.android.teamie.interfaces

enum class DateType {
    DAY,
    WEEK,
    MONTH,
    YEAR,
}
