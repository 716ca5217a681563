/*
 * Drives the add dialog end to end against the app's database. The tests cover opening the dialog
 * from the add button, saving a picked emoji, rejecting a bad time and falling back to the default
 * emoji. Each test starts through launchWith with no records, so saved() sees only what that test
 * stored.
 */
package com.welvara.pooplog

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AddRecordTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Matches editable nodes by their text, which can be a field's label, as with 时间, or its
     * current value, as with 💩.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    private fun saved() = runBlocking {
        // The range from 0 to Long.MAX_VALUE returns every record. getDatabase hands back the
        // instance launchWith installed.
        PoopDatabase.getDatabase(ApplicationProvider.getApplicationContext()).poopDao().getPoopsForDay(0, Long.MAX_VALUE)
    }

    private fun openDialog() {
        launchWith()
        rule.onNodeWithText("添加").performClick()
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        // Compares only the first 13 characters, such as "2025-03-14 09", so the minute changing
        // between the click and the check does not fail the test.
        rule.onNode(hasSetTextAction() and hasText(now.substring(0, 13), substring = true)).assertExists()
        field("💩").assertExists()
    }

    @Test
    fun savesThePickedEmojiAndMovesToItsDay() {
        openDialog()
        field("时间").performTextReplacement("2025-03-14 09:30")
        field("💩").performClick()
        // Picks an emoji from the menu that opens from the emoji field.
        rule.onNodeWithText("💪 (健身)").performClick()
        field("💪").assertExists()
        field("备注").performTextReplacement("跑步后")
        rule.onNodeWithText("保存").performClick()

        // After saving, the dialog is gone, the calendar has moved to March 2025, and the new
        // record is listed with its note and time.
        rule.waitForText("💪 已记录成功！")
        rule.onNodeWithText("关闭").assertExists()
        rule.onNodeWithText("添加记录").assertDoesNotExist()
        rule.onNodeWithText("2025年3月").assertExists()
        rule.waitForText("跑步后")
        rule.onNodeWithText("09:30").assertExists()
        assertEquals(listOf("💪"), saved().map { it.emoji })
    }

    @Test
    fun badTimeKeepsTheDialogAndSavesNothing() {
        openDialog()
        // A time that does not parse shows a toast, keeps the dialog open with the text the user
        // typed, and writes nothing.
        field("时间").performTextReplacement("昨天")
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle()
        assertEquals("日期格式错误，请使用 yyyy-MM-dd HH:mm 格式", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("添加记录").assertExists()
        field("昨天").assertExists()
        assertEquals(emptyList<PoopRecord>(), saved())
    }

    @Test
    fun textThatIsNotOneEmojiSavesTheDefault() {
        openDialog()
        // "ab" is not a single emoji, so the save goes through with 💩 and a toast says so.
        field("💩").performTextReplacement("ab")
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("💩 已记录成功！")
        assertEquals("无效的表情，已使用默认 💩", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("💩"), saved().map { it.emoji })
    }
}
