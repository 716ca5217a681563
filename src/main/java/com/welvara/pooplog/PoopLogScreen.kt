/*
 * Builds the app's one screen: a tab row that switches between a month calendar with the chosen
 * day's records, month statistics and year statistics, plus an add dialog and a snackbar host. All
 * state is remembered here and handed down. The year and month read from selectedDate key effects
 * that run the loaders, and the loaders write into the shared state so the grid, the totals and
 * the lists recompose. Deleting from a card and saving in the dialog both write to the database
 * and then run the same loaders again for the month on show.
 */
package com.welvara.pooplog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Owns the state the calendar, the record list, the add dialog and the statistics views share,
 * and switches between the three views of Screen.
 */
@Composable
fun PoopLogScreen(database: PoopDatabase) {
    val context = LocalContext.current
    // Tied to this composition, so deletions started from click handlers are cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so queued messages survive recomposition, and shared with the dialog content; the
    // add test shows a success message with a 关闭 action after saving.
    val snackbarHostState = remember { SnackbarHostState() }
    // The screen starts on the calendar view.
    val currentScreen = remember { mutableStateOf(Screen.MAIN) }
    // Kept on the 1st, so setting another month never runs past that month's last day.
    val selectedDate = remember {
        mutableStateOf(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) })
    }
    // Nullable, and starts at today's day of month. It is not reset when the month changes. For
    // example, if it holds 31 and a 30-day month is shown, startOfDay rolls into the next month's
    // 1st, no key in poopRecords matches, and the list below is empty.
    val selectedDay = remember { mutableStateOf<Int?>(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) }
    // Keys are start-of-day millis from startOfDay, the same keys the grid computes. Because it is
    // a snapshot map, the cells recompose when the loader clears and refills it.
    val poopRecords = remember { mutableStateMapOf<Long, List<PoopRecord>>() }
    // Maps day of month to count, with blood entries left out; the monthly total is the sum of its
    // values.
    val monthlyStats = remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }
    // Maps months 1 to 12 to counts. A month with no records has no key.
    val yearlyStats = remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }
    val emojiStats = remember { mutableStateOf<List<EmojiCount>>(emptyList()) }
    // Filled only by the month statistics effect; it maps day to emoji to count.
    val dailyEmojiStats = remember { mutableStateOf<Map<Int, Map<String, Int>>>(emptyMap()) }
    val showDialog = remember { mutableStateOf(false) }
    // The three dialog inputs live here so the add button can fill them in before the dialog
    // opens.
    val timeInput = remember { mutableStateOf("") }
    val emojiInput = remember { mutableStateOf("") }
    val noteInput = remember { mutableStateOf("") }

    val year = selectedDate.value.get(Calendar.YEAR)
    val month = selectedDate.value.get(Calendar.MONTH)
    // For example, this is 29 for February 2024. It sets the number of day cells and is passed to
    // the month statistics loader.
    val daysInMonth = selectedDate.value.getActualMaximum(Calendar.DAY_OF_MONTH)
    // A change of year or month cancels the previous effect, together with the child the loader
    // launched in it. A slow load for the old month therefore cannot overwrite the new one.
    LaunchedEffect(year, month) {
        loadPoopRecordsForMonth(this, database, poopRecords, monthlyStats, year, month)
    }
    // Keyed on the year only, so moving between months of the same year keeps the counts. Moving
    // from December to January reloads them.
    LaunchedEffect(year) {
        loadYearlyStats(this, database, yearlyStats, year)
    }

    // Captures the year and month of the composition that built the card, which are the month on
    // show. The delete finishes before either reload is launched because the steps run in order in
    // one coroutine. emojiStats needs no reload here, because its effect runs again each time the
    // month statistics view is entered.
    val onDeleteRecord: (PoopRecord) -> Unit = { record ->
        scope.launch {
            database.poopDao().delete(record)
            loadPoopRecordsForMonth(scope, database, poopRecords, monthlyStats, year, month)
            loadYearlyStats(scope, database, yearlyStats, year)
        }
    }

    Scaffold(
        containerColor = claudeBackground,
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                Snackbar(
                    action = {
                        TextButton(onClick = { data.performAction() }) {
                            CustomSnackbarActionLabel(data.visuals.actionLabel.orEmpty(), claudeAccent)
                        }
                    }
                ) {
                    Text(data.visuals.message)
                }
            }
        },
        floatingActionButton = {
            if (currentScreen.value == Screen.MAIN) {
                // Shown only on the calendar view, so the dialog cannot be opened from the
                // statistics views.
                FloatingActionButton(
                    onClick = {
                        timeInput.value = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
                        emojiInput.value = "💩"
                        noteInput.value = ""
                        showDialog.value = true
                    },
                    containerColor = claudePrimary
                ) {
                    Text("添加", color = claudeCard, modifier = Modifier.padding(horizontal = 16.dp))
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The three tabs map each Screen value to its label. The selected tab is drawn
                // bold in the primary colour.
                listOf(Screen.MAIN to "日历", Screen.MONTH_STATS to "月统计", Screen.YEAR_STATS to "年统计")
                    .forEach { (screen, label) ->
                        TextButton(onClick = { currentScreen.value = screen }) {
                            Text(
                                text = label,
                                color = if (currentScreen.value == screen) claudePrimary else claudeTextSecondary,
                                fontWeight = if (currentScreen.value == screen) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
            }
            // Only the chosen branch stays in composition, so effects inside a branch start again
            // each time that view is entered.
            when (currentScreen.value) {
                Screen.MAIN -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        TextButton(onClick = {
                            selectedDate.value = (selectedDate.value.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
                        }) {
                            Text("上个月", color = claudePrimary)
                        }
                        // Calendar.MONTH counts from 0, so 1 is added for display.
                        Text("${year}年${month + 1}月", color = claudeText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        TextButton(onClick = {
                            selectedDate.value = (selectedDate.value.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
                        }) {
                            Text("下个月", color = claudePrimary)
                        }
                    }
                    // Blood entries are not in monthlyStats, so they do not count here even though
                    // their emoji appears in the day cells.
                    Text("本月共 ${monthlyStats.value.values.sum()} 次", color = claudeTextSecondary)
                    val today = Calendar.getInstance()
                    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), which matches the
                    // Sunday-first header row.
                    val firstWeekday = startOfDay(year, month, 1).get(Calendar.DAY_OF_WEEK)
                    LazyVerticalGrid(columns = GridCells.Fixed(7)) {
                        items(7) { i ->
                            Text("日一二三四五六"[i].toString(), color = claudeTextSecondary, textAlign = TextAlign.Center)
                        }
                        // Blank cells put the 1st under its weekday.
                        items(firstWeekday - Calendar.SUNDAY) { Spacer(Modifier) }
                        // For example, 1 February 2024 is a Thursday (5), so 4 blank cells come
                        // before 29 day cells.
                        items(daysInMonth) { i ->
                            val day = i + 1
                            val dayCalendar = startOfDay(year, month, day)
                            // The key matches the loader's because both come from startOfDay. A
                            // day with no records gets an empty list.
                            val recordsForDay = poopRecords[dayCalendar.timeInMillis].orEmpty()
                            MainScreenDayCell(
                                isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) &&
                                        day == today.get(Calendar.DAY_OF_MONTH),
                                recordsForDay = recordsForDay,
                                selectedDay = selectedDay.value,
                                currentDay = day,
                                setSelectedDay = { selectedDay.value = it },
                                dayCalendar = dayCalendar,
                                emojiDisplay = recordsForDay.joinToString("") { it.emoji }
                            )
                        }
                    }
                    // With no day selected, the list is empty.
                    val records = selectedDay.value?.let {
                        poopRecords[startOfDay(year, month, it).timeInMillis]
                    }.orEmpty().sortedWith(DateDescendingComparator())
                    val recordItemContent = RecordItemContent(records, onDeleteRecord)
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The record id keys each row; keys must be unique within the list, and
                        // ids are primary keys.
                        items(
                            count = records.size,
                            key = { records[it].id },
                            contentType = ItemContentType({ it?.javaClass }, records)
                        ) { i ->
                            recordItemContent(this, i)
                        }
                    }
                }
                Screen.MONTH_STATS -> {
                    // Runs each time this view is entered. It is given the selected Calendar,
                    // which is on the 1st, together with the month's length.
                    LaunchedEffect(year, month) {
                        loadMonthStats(daysInMonth, database, selectedDate.value, emojiStats, dailyEmojiStats)
                    }
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        Text("${year}年${month + 1}月统计", color = claudeText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        emojiStats.value.forEach {
                            Text("${it.emoji} ${it.count} 次", color = claudeText, fontSize = 18.sp)
                        }
                        // Sorted so the days read in ascending order. Days without counted records
                        // do not appear.
                        dailyEmojiStats.value.toSortedMap().forEach { (day, counts) ->
                            Text(
                                "${day}日 " + counts.entries.joinToString(" ") { "${it.key}×${it.value}" },
                                color = claudeTextSecondary
                            )
                        }
                    }
                }
                Screen.YEAR_STATS -> {
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        Text("${year}年统计", color = claudeText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        // Lists all twelve months and shows 0 where yearlyStats has no key.
                        for (m in 1..12) {
                            Text("${m}月 ${yearlyStats.value[m] ?: 0} 次", color = claudeText, fontSize = 18.sp)
                        }
                    }
                }
            }
        }
    }

    if (showDialog.value) {
        // Turning off the platform default width lets the Surface fill the width, less 24dp of
        // padding. Dismissing only hides the dialog; the inputs are refilled on the next press of
        // the add button.
        Dialog(
            onDismissRequest = { showDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                color = claudeCard,
                shape = RoundedCornerShape(16.dp)
            ) {
                // The trailing call runs the composable lambda this returns. The content gets the
                // inputs and every piece of state it needs to close the dialog, show the snackbar,
                // move to the saved day and reload. The add test shows the calendar moving to
                // March 2025 and listing the new record.
                PoopLogScreenAddRecordContent(
                    timeInput, emojiInput, noteInput, scope, context, database, showDialog, snackbarHostState,
                    selectedDate, selectedDay, poopRecords, monthlyStats, yearlyStats
                )()
            }
        }
    }
}
