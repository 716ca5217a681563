package com.welvara.pooplog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Local midnight starting the given day; the lenient Calendar carries month 12 into next year.
 */
internal fun startOfDay(year: Int, month: Int, day: Int): Calendar = Calendar.getInstance().apply {
    set(year, month, day, 0, 0, 0)
    set(Calendar.MILLISECOND, 0)
}

private fun Long.toCalendar(): Calendar = Calendar.getInstance().apply { timeInMillis = this@toCalendar }

/**
 * Loads the month's records into poopRecords (each day's start in local millis → that day's
 * records) and monthlyStats (day of month → count, blood entries left out).
 */
internal fun loadPoopRecordsForMonth(
    scope: CoroutineScope,
    db: PoopDatabase,
    poopRecords: SnapshotStateMap<Long, List<PoopRecord>>,
    monthlyStats: MutableState<Map<Int, Int>>,
    year: Int,
    month: Int,
) {
    scope.launch {
        val records = db.poopDao().getPoopsForDay(
            startOfDay(year, month, 1).timeInMillis,
            startOfDay(year, month + 1, 1).timeInMillis - 1
        )
        val byDay = records.groupBy {
            val calendar = it.date.toCalendar()
            startOfDay(year, month, calendar.get(Calendar.DAY_OF_MONTH)).timeInMillis
        }
        poopRecords.clear()
        poopRecords.putAll(byDay)
        monthlyStats.value = records.filter { it.emoji != "\ud83e\ude78" }
            .groupingBy { it.date.toCalendar().get(Calendar.DAY_OF_MONTH) }
            .eachCount()
    }
}

/**
 * Loads yearlyStats: month (1 to 12) → count for the year, blood entries left out.
 */
internal fun loadYearlyStats(
    scope: CoroutineScope,
    db: PoopDatabase,
    yearlyStats: MutableState<Map<Int, Int>>,
    year: Int,
) {
    scope.launch {
        val records = db.poopDao().getPoopsForDay(
            startOfDay(year, Calendar.JANUARY, 1).timeInMillis,
            startOfDay(year + 1, Calendar.JANUARY, 1).timeInMillis - 1
        )
        yearlyStats.value = records.filter { it.emoji != "\ud83e\ude78" }
            .groupingBy { it.date.toCalendar().get(Calendar.MONTH) + 1 }
            .eachCount()
    }
}
