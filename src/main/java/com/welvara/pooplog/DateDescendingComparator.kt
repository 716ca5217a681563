/*
 * Sorts PoopRecord items newest first by comparing b's date against a's.
 */
package com.welvara.pooplog

internal class DateDescendingComparator<T> : Comparator<T> {
override fun compare(a: T, b: T): Int = compareValues((b as PoopRecord).date, (a as PoopRecord).date)
}
