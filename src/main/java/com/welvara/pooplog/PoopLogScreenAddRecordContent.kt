/*
 * Builds the body of a dialog for adding a log record: a time field, an emoji dropdown, a note
 * field and a row with a cancel and a save button. The text fields write straight into state
 * objects the caller passes to the constructor, so the caller sees every keystroke and nothing is
 * copied locally. Cancel only sets showDialog to false and leaves the typed values in place. Save
 * hands all of that state, plus the database, context and snackbar host, to savePoopRecord inside
 * a coroutine launched on the given scope.
 */
package com.welvara.pooplog

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds only references to state owned elsewhere. Each recomposition reads current values through
 * these handles, so edits outlive recomposition only if the caller keeps the same objects alive.
 */
internal class PoopLogScreenAddRecordContent(
    private val timeInput: MutableState<String>,
    private val emojiInput: MutableState<String>,
    private val noteInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val db: PoopDatabase,
    private val showDialog: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val selectedDate: MutableState<Calendar>,
    private val selectedDay: MutableState<Int?>,
    private val poopRecords: SnapshotStateMap<Long, List<PoopRecord>>,
    private val monthlyStats: MutableState<Map<Int, Int>>,
    private val yearlyStats: MutableState<Map<Int, Int>>
) {
    /**
     * Declared as operator invoke so an instance can be called like a composable function. The
     * opt-in is required because ExposedDropdownMenuBox is an experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "添加记录",
                modifier = Modifier.padding(bottom = 16.dp),
                color = claudeText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // The time is kept as free text. The HH:mm placeholder is only a hint, and nothing in
            // this class checks the format before save is pressed.
            OutlinedTextField(
                value = timeInput.value,
                onValueChange = { timeInput.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                textStyle = TextStyle(color = claudeText),
                label = {
                    Text("时间")
                },
                placeholder = {
                    Text("HH:mm")
                }
            )
            // The expanded flag is remembered here rather than passed in, so it starts collapsed
            // each time this composable enters the composition, and the caller cannot see it.
            val emojiExpanded = remember {
                mutableStateOf(false)
            }
            // Rebuilt on every recomposition. The three entries go to PoopLogEmojiField together
            // with emojiInput and the expanded flag.
            val emojiOptions = listOf("💩 (默认)", "🩸 (经期)", "💪 (健身)")
            // onExpandedChange ignores the value the box supplies and flips the stored flag
            // instead. For example, a stored false becomes true on the first tap and false again
            // on the next.
            ExposedDropdownMenuBox(
                expanded = isExpanded(emojiExpanded),
                onExpandedChange = {
                    setExpanded(emojiExpanded, !isExpanded(emojiExpanded))
                }
            ) {
                PoopLogEmojiField(
                    emojiInput = emojiInput,
                    expanded = emojiExpanded,
                    emojiOptions = emojiOptions
                )
            }
            OutlinedTextField(
                value = noteInput.value,
                onValueChange = { noteInput.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = claudeText),
                label = {
                    Text("备注")
                },
                placeholder = {
                    Text("备注")
                }
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Closes the dialog without clearing timeInput, emojiInput or noteInput, so
                // reopening with the same state objects shows the old text.
                TextButton(
                    onClick = { showDialog.value = false },
                    content = {
                        Text("取消")
                    }
                )
                // The click handler does not close the dialog itself. showDialog is handed to
                // savePoopRecord along with everything else.
                TextButton(
                    onClick = {
                        saveRecord(
                            scope,
                            context,
                            db,
                            snackbarHostState,
                            emojiInput,
                            timeInput,
                            noteInput,
                            showDialog,
                            selectedDate,
                            selectedDay,
                            poopRecords,
                            monthlyStats,
                            yearlyStats
                        )
                    },
                    content = {
                        Text("保存")
                    }
                )
            }
        }
    }

    /**
     * Helpers are kept private in the companion and take every value as a parameter, so they never
     * read instance fields.
     */
    companion object {
        /**
         * Read and write wrappers used only by the dropdown's toggle.
         */
        private fun isExpanded(
            state: State<Boolean>
        ): Boolean {
            return state.value
        }

        private fun setExpanded(
            state: MutableState<Boolean>,
            value: Boolean
        ) {
            state.value = value
        }

        // Saves the entered record in a coroutine on the given scope.
        private fun saveRecord(
            scope: CoroutineScope,
            context: Context,
            db: PoopDatabase,
            snackbarHostState: SnackbarHostState,
            emojiInput: MutableState<String>,
            timeInput: MutableState<String>,
            noteInput: MutableState<String>,
            showDialog: MutableState<Boolean>,
            selectedDate: MutableState<Calendar>,
            selectedDay: MutableState<Int?>,
            poopRecords: SnapshotStateMap<Long, List<PoopRecord>>,
            monthlyStats: MutableState<Map<Int, Int>>,
            yearlyStats: MutableState<Map<Int, Int>>
        ) {
            // launch returns at once, so the click handler does not wait for savePoopRecord to
            // finish. The same scope is also passed into savePoopRecord. No exception handling is
            // set up around this coroutine.
            scope.launch {
                savePoopRecord(
                    context,
                    db,
                    snackbarHostState,
                    emojiInput,
                    timeInput,
                    noteInput,
                    showDialog,
                    selectedDate,
                    selectedDay,
                    scope,
                    poopRecords,
                    monthlyStats,
                    yearlyStats
                )
            }
        }
    }
}
