/*
 * Checks the calendar for the current month. It covers the emojis in the day cells, the blood
 * entry being shown but not counted, the reload after moving away and back, the chosen day's
 * records listed newest first, and both outcomes of the delete confirmation.
 */
package com.welvara.pooplog

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainViewTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val today = Calendar.getInstance()
    private val year = today.get(Calendar.YEAR)
    private val month = today.get(Calendar.MONTH)

    /**
     * The y position in the root lets the test compare the order of two cards.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun calendarListsTheChosenDayNewestFirstAndDeletes() {
        launchWith(
            PoopRecord(date = at(year, month, 1, 8, 0), note = "早上"),
            PoopRecord(date = at(year, month, 1, 20, 30), emoji = "💪"),
            PoopRecord(date = at(year, month, 2, 9, 0), emoji = "\ud83e\ude78")
        )
        // Records without an emoji get 💩, and day 1 shows the 20:30 💪 before the 08:00 💩.
        rule.waitForText("💪💩")
        rule.onNodeWithText("\ud83e\ude78").assertExists()
        // Three records but a total of 2, because the blood entry on day 2 is not counted.
        rule.waitForText("本月共 2 次")

        rule.onNodeWithText("下个月").performClick()
        // The next month has no records, so the cell text disappears. Going back reloads it.
        rule.waitForText("💪💩", present = false)
        rule.onNodeWithText("上个月").performClick()
        rule.waitForText("💪💩")
        rule.onNodeWithText("${year}年${month + 1}月").assertExists()

        rule.onNodeWithText("1").performClick()
        rule.onNodeWithText("早上").assertExists()
        // A smaller y is higher on screen, so the 20:30 record is listed above 08:00.
        assertTrue(top("20:30") < top("08:00"))

        // Index 0 is the top card, which is the 20:30 record.
        rule.onAllNodesWithText("删除")[0].performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("20:30").assertExists()

        rule.onAllNodesWithText("删除")[0].performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("20:30", present = false)
        // The total drops to 1 and the day cell no longer shows 💪💩, showing that the delete
        // reloaded the month.
        rule.waitForText("本月共 1 次")
        rule.onNodeWithText("08:00").assertExists()
        rule.onAllNodesWithText("💪💩").assertCountEquals(0)
    }
}
