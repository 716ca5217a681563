/*
 * Launches the app with an empty database and checks that the main view shows the current month, a
 * zero total and the add button. It then prints the whole semantics tree and checks that the
 * status bar is transparent with dark icons.
 */
package com.welvara.pooplog

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.core.view.WindowCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Starts the app and prints what its main view shows; the README's start command runs this. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startsOnTheMainView() {
        val scenario = launchWith()
        val today = Calendar.getInstance()
        rule.onNodeWithText("${today.get(Calendar.YEAR)}年${today.get(Calendar.MONTH) + 1}月").assertExists()
        rule.onNodeWithText("本月共 0 次").assertExists()
        rule.onNodeWithText("添加").assertExists()
        // An unbounded maxDepth prints the full node tree to standard output.
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        scenario.onActivity {
            assertEquals(android.graphics.Color.TRANSPARENT, it.window.statusBarColor)
            // isAppearanceLightStatusBars being true means dark status bar icons, which suit the
            // light background.
            assertTrue(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
        }
    }
}
