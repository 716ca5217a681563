/*
 * Seeds a database with five records at and just past the edges of February 2024. It checks that
 * each loader keeps only its own range, and that the blood entry stays in the day lists but is
 * left out of every count.
 */
package com.welvara.pooplog

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The month's edges and the blood exclusion that the calendar and both statistics rest on. */
@RunWith(AndroidJUnit4::class)
class LoadersTest {
    /**
     * An in-memory database separate from the app's singleton, so no forgetDatabase call is
     * needed.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), PoopDatabase::class.java).build()
    private val blood = "\ud83e\ude78"

    // February 2024 has 29 days.
    private val records = listOf(
        PoopRecord(date = startOfDay(2024, Calendar.FEBRUARY, 1).timeInMillis - 1),
        PoopRecord(date = at(2024, Calendar.FEBRUARY, 1, 0, 0)),
        PoopRecord(date = at(2024, Calendar.FEBRUARY, 1, 12, 0), emoji = blood),
        PoopRecord(date = at(2024, Calendar.FEBRUARY, 29, 23, 59), emoji = "💪"),
        PoopRecord(date = at(2024, Calendar.MARCH, 1, 0, 0))
    )

    /**
     * JUnit builds a new instance for each test method, so each test gets its own database and its
     * own inserts.
     */
    init {
        runBlocking { records.forEach { db.poopDao().insert(it) } }
    }

    @After
    fun close() = db.close()

    @Test
    fun monthRecordsAndCountsStayInsideTheMonth() {
        val poopRecords = mutableStateMapOf<Long, List<PoopRecord>>()
        val monthlyStats = mutableStateOf<Map<Int, Int>>(emptyMap())
        // The loader launches into the runBlocking scope, and runBlocking waits for that child
        // before returning.
        runBlocking { loadPoopRecordsForMonth(this, db, poopRecords, monthlyStats, 2024, Calendar.FEBRUARY) }
        assertEquals(
            mapOf(
                startOfDay(2024, Calendar.FEBRUARY, 1).timeInMillis to listOf(blood, "💩"),
                startOfDay(2024, Calendar.FEBRUARY, 29).timeInMillis to listOf("💪")
            ),
            poopRecords.mapValues { (_, list) -> list.map { it.emoji } }
        )
        // Day 1 holds two records but counts 1, because the blood entry is left out.
        assertEquals(mapOf(1 to 1, 29 to 1), monthlyStats.value)
    }

    @Test
    fun yearCountsLeaveBloodOutAndStopAtTheYear() {
        // 1 January 2025 at 00:00 is one millisecond past the year's upper bound, so it is
        // excluded.
        runBlocking { db.poopDao().insert(PoopRecord(date = at(2025, Calendar.JANUARY, 1, 0, 0))) }
        val yearlyStats = mutableStateOf<Map<Int, Int>>(emptyMap())
        runBlocking { loadYearlyStats(this, db, yearlyStats, 2024) }
        // January has 1 from the record a millisecond before February. February has 2: 💩 at 00:00
        // on the 1st and 💪 on the 29th, with blood left out. March has 1.
        assertEquals(mapOf(1 to 1, 2 to 2, 3 to 1), yearlyStats.value)
    }

    @Test
    fun monthStatsCountBothEdgeDaysOnly() {
        val emojiStats = mutableStateOf<List<EmojiCount>>(emptyList())
        val dailyEmojiStats = mutableStateOf<Map<Int, Map<String, Int>>>(emptyMap())
        // A Calendar on the 10th still yields counts for the whole month here.
        val february = startOfDay(2024, Calendar.FEBRUARY, 10)
        runBlocking { loadMonthStats(29, db, february, emojiStats, dailyEmojiStats) }
        assertEquals(setOf(EmojiCount("💩", 1), EmojiCount("💪", 1)), emojiStats.value.toSet())
        // Day 1 keeps only 💩 because blood is left out, and both edge days appear.
        assertEquals(mapOf(1 to mapOf("💩" to 1), 29 to mapOf("💪" to 1)), dailyEmojiStats.value)
    }
}
