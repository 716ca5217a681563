/*
 * Reads a month's emoji totals and per-day emoji counts through the DAO, skipping one emoji, then
 * writes both into the given Compose states: monthly totals first, the per-day map only after
 * every day is read.
 */
package com.welvara.pooplog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal suspend fun loadMonthStats(daysInMonth: Int, db: PoopDatabase, selectedDate: Calendar, emojiStats: MutableState<List<EmojiCount>>, dailyEmojiStats: MutableState<Map<Int, Map<String, Int>>>) {
        // Milliseconds are zeroed because Calendar.getInstance carries the current time's
        // milliseconds and set(...) leaves them untouched.
        val startCalendar = Calendar.getInstance().apply {
            set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startOfMonth = startCalendar.timeInMillis
        // daysInMonth must match the month's length; for a 30-day month the range ends on day 30
        // at 23:59:59.999.
        val endCalendar = Calendar.getInstance().apply {
            set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), daysInMonth, 23, 59, 59)
            set(Calendar.MILLISECOND, 999)
        }
        val endOfMonth = endCalendar.timeInMillis
        val dao = db.poopDao()
        
        // Blood entries are left out of the statistics
        val stats = dao.getEmojiStats(startOfMonth, endOfMonth).filter { it.emoji != "\ud83e\ude78" }
        emojiStats.value = stats
        
        val dailyStats = mutableMapOf<Int, Map<String, Int>>()
        // Issues one query per day, so a 31-day month costs 31 day queries plus the month query.
        for (day in 1..daysInMonth) {
            val dayStartCalendar = Calendar.getInstance().apply {
                set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), day, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val dayEndCalendar = Calendar.getInstance().apply {
                set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), day, 23, 59, 59)
                set(Calendar.MILLISECOND, 999)
            }
            val records = dao.getPoopsForDay(dayStartCalendar.timeInMillis, dayEndCalendar.timeInMillis)
            // Counts the remaining records of that day per emoji.
            val emojiCount = records.filter { it.emoji != "\ud83e\ude78" }.groupBy { it.emoji }.mapValues { it.value.size }
            // Days with no counted records get no key, so a missing day means zero.
            if (emojiCount.isNotEmpty()) dailyStats[day] = emojiCount
        }
        // Assigned once after the loop, so observers never see a partly filled month.
        dailyEmojiStats.value = dailyStats
    }
