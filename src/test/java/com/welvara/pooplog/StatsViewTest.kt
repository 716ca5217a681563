/*
 * Seeds the current month and one other month of the same year, each with a blood entry. It checks
 * that the month and year statistics views count every other record and never show blood, then
 * returns to the calendar on the same month.
 */
package com.welvara.pooplog

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StatsViewTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun monthAndYearViewsCountWithoutBlood() {
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        // Always a different month of the same year: February when the current month is January,
        // otherwise January.
        val other = if (month == Calendar.JANUARY) Calendar.FEBRUARY else Calendar.JANUARY
        launchWith(
            PoopRecord(date = at(year, month, 3, 7, 0), emoji = "💪"),
            PoopRecord(date = at(year, month, 3, 8, 0)),
            PoopRecord(date = at(year, month, 3, 9, 0)),
            PoopRecord(date = at(year, month, 3, 10, 0), emoji = "\ud83e\ude78"),
            PoopRecord(date = at(year, month, 5, 9, 0)),
            PoopRecord(date = at(year, other, 10, 9, 0)),
            PoopRecord(date = at(year, other, 11, 9, 0)),
            PoopRecord(date = at(year, other, 12, 9, 0), emoji = "\ud83e\ude78")
        )

        rule.onNodeWithText("月统计").performClick()
        // Day 3 has two 💩 and one 💪 counted; the blood entry at 10:00 is left out.
        rule.waitForText("3日 💩×2 💪×1")
        // Three 💩 in total: two on day 3 and one on day 5.
        rule.onNodeWithText("💩 3 次").assertExists()
        rule.onNodeWithText("💪 1 次").assertExists()
        rule.onNodeWithText("5日 💩×1").assertExists()
        // The substring match finds no node with blood anywhere, neither in the totals nor in the
        // day lines.
        rule.onAllNodesWithText("\ud83e\ude78", substring = true).assertCountEquals(0)

        rule.onNodeWithText("年统计").performClick()
        // The current month counts 4, three on day 3 and one on day 5. The other month counts 2
        // once its blood entry is left out.
        rule.waitForText("${month + 1}月 4 次")
        rule.onNodeWithText("${other + 1}月 2 次").assertExists()

        rule.onNodeWithText("日历").performClick()
        // Switching tabs leaves selectedDate unchanged, so the calendar is still on the same
        // month.
        rule.onNodeWithText("${year}年${month + 1}月").assertExists()
    }
}
