/*
 * Writes a version 1 database file by hand, with a table that has no emoji column, and opens it
 * through getDatabase. The test checks that the migration keeps each row's id, date and note and
 * gives every old row the 💩 emoji. The expected list also shows the query returning the later date
 * first.
 */
package com.welvara.pooplog

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MigrationTest {
    @Test
    fun versionOneEntriesReadAsPoop() {
        // Clears any instance an earlier test left, so getDatabase opens this file instead of
        // returning a stale database.
        forgetDatabase()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The databases directory may not exist yet in a fresh test file system.
        val file = context.getDatabasePath("poop_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE poop_records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date INTEGER NOT NULL, note TEXT)")
            execSQL("INSERT INTO poop_records (date, note) VALUES (?, ?), (?, ?)", arrayOf<Any?>(1000L, "first", 2000L, null))
            // Sets SQLite's user_version, which Room reads to choose the migration path.
            version = 1
            close()
        }
        // The range 0 to 5000 covers both seeded dates.
        val records = runBlocking { PoopDatabase.getDatabase(context).poopDao().getPoopsForDay(0, 5000) }
        assertEquals(
            listOf(PoopRecord(2, 2000L, null, "💩"), PoopRecord(1, 1000L, "first", "💩")),
            records
        )
    }
}
