/*
 * Saves one poop record from the dialog's input states, then moves the calendar to that record's
 * month and reloads its data. Emoji, time and note are checked in that order before the insert.
 * After the insert the dialog closes, selectedDate and selectedDay point at the record, and the
 * monthly and yearly loaders run for that year and month. A snackbar confirms success, and a toast
 * reports any parse or other error.
 */
package com.welvara.pooplog

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun savePoopRecord(
    context: Context,
    db: PoopDatabase,
    snackbarHostState: SnackbarHostState,
    emojiInput: MutableState<String>,
    timeInput: MutableState<String>,
    noteInput: MutableState<String>,
    showDialog: MutableState<Boolean>,
    selectedDate: MutableState<Calendar>,
    selectedDay: MutableState<Int?>,
    scope: CoroutineScope,
    poopRecords: SnapshotStateMap<Long, List<PoopRecord>>,
    monthlyStats: MutableState<Map<Int, Int>>,
    yearlyStats: MutableState<Map<Int, Int>>,
) {
    try {
        // 首先检查表情输入
        val processedEmoji = if (emojiInput.value.isNotEmpty()) {
            // matches needs the whole string to be one Other Symbol code point, so a single emoji
            // passes, while "ab" or an emoji built from several code points falls back to the
            // default.
            if (Regex("[\\p{So}]").matches(emojiInput.value)) {
                emojiInput.value
            } else {
                Toast.makeText(context, "无效的表情，已使用默认 💩", Toast.LENGTH_SHORT).show()
                "💩"
            }
        } else {
            // 空输入时使用默认表情
            Toast.makeText(context, "无效的表情，已使用默认 💩", Toast.LENGTH_SHORT).show()
            "💩"
        }

        // 尝试解析日期
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // SimpleDateFormat is lenient by default and reads only from the start of the text.
        // Out-of-range fields roll over instead of failing, and text it can't read at all throws
        // ParseException, which skips the insert entirely.
        val date = inputFormat.parse(timeInput.value)
        val timestamp = date?.time ?: System.currentTimeMillis()

        // 注释输入处理（可选输入）
        val processedNote = if (noteInput.value.isNotBlank()) noteInput.value else null

        // 插入数据库
        val record = PoopRecord(date = timestamp, note = processedNote, emoji = processedEmoji)
        db.poopDao().insert(record)

        // The dialog closes only after the insert returns without throwing, so if an earlier step
        // fails it stays open with the input still in it.
        showDialog.value = false

        // 更新选中的日期和日历为新记录的日期
        val recordCalendar = Calendar.getInstance()
        recordCalendar.timeInMillis = timestamp

        // 设置日历的年月
        selectedDate.value.set(Calendar.YEAR, recordCalendar.get(Calendar.YEAR))
        // Only year and month are copied, so selectedDate keeps its old day of month, and the
        // record's day goes to selectedDay. The copy on the next line then puts a distinct
        // Calendar instance into the state.
        selectedDate.value.set(Calendar.MONTH, recordCalendar.get(Calendar.MONTH))
        selectedDate.value = selectedDate.value.clone() as Calendar

        // 设置选中日期的日
        selectedDay.value = recordCalendar.get(Calendar.DAY_OF_MONTH)

        // 加载本月记录和统计
        loadPoopRecordsForMonth(
            scope,
            db,
            poopRecords,
            monthlyStats,
            selectedDate.value.get(Calendar.YEAR),
            selectedDate.value.get(Calendar.MONTH),
        )
        // Both loaders get the year and month read back from selectedDate, which now match the
        // saved record's timestamp.
        loadYearlyStats(
            scope,
            db,
            yearlyStats,
            selectedDate.value.get(Calendar.YEAR),
        )

        // 显示成功提示
        val message = "$processedEmoji 已记录成功！"
        // showSnackbar suspends until the snackbar is dismissed or times out, so the function
        // returns only after that.
        snackbarHostState.showSnackbar(
            message = message,
            actionLabel = "关闭",
            duration = SnackbarDuration.Short
        )
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation, for example while the snackbar is waiting,
        // still propagates and isn't shown as a save failure by the catch below.
        throw e
    } catch (e: ParseException) {
        Toast.makeText(context, "日期格式错误，请使用 yyyy-MM-dd HH:mm 格式", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        // If this is reached after the insert, the record may already be stored even though the
        // toast reports a failure.
        Toast.makeText(context, "保存失败：${e.message}", Toast.LENGTH_LONG).show()
    }
}
