package com.welvara.pooplog

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import kotlinx.coroutines.runBlocking

private val instanceField = PoopDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }

/** Robolectric keeps statics between tests: drop the database an earlier test opened. */
fun forgetDatabase() {
    (instanceField.get(null) as PoopDatabase?)?.close()
    instanceField.set(null, null)
}

/**
 * Starts the app as its launcher does, on a new database holding the given records. The database is
 * the app's, but Room runs its queries on the calling thread: the rule's unconfined effect
 * dispatcher would otherwise resume the app's effects on Room's thread, where their state writes can
 * race the composition. On a device they resume on the main thread.
 */
fun launchWith(vararg records: PoopRecord): ActivityScenario<MainActivity> {
    forgetDatabase()
    val database = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), PoopDatabase::class.java, "poop_database")
        .addMigrations(PoopDatabase.MIGRATION_1_2)
        .allowMainThreadQueries()
        .setQueryExecutor { it.run() }
        .build()
    instanceField.set(null, database)
    val dao = database.poopDao()
    runBlocking { records.forEach { dao.insert(it) } }
    return ActivityScenario.launch(MainActivity::class.java)
}

fun at(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long =
    startOfDay(year, month, day).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
    }.timeInMillis

fun ComposeTestRule.waitForText(text: String, present: Boolean = true) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }
