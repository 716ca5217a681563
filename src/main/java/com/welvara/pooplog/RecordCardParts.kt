/*
 * Lays out one record card and the confirm and dismiss buttons of its delete confirmation. All
 * three share a MutableState<Boolean> that the caller owns: the card's delete button passes it to
 * ShowDeleteConfirmAction, and both dialog buttons set it back to false.
 */
package com.welvara.pooplog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One record card's content: emoji, time, the note when there is one, and the delete control.
 */
@Composable
internal fun RecordCardContent(record: PoopRecord, showDeleteDialog: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = record.emoji, fontSize = 24.sp)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
        ) {
            // Only hour and minute are shown in the default locale. The date is implied by the
            // selected day.
            Text(
                text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(record.date)),
                color = claudeText,
                fontSize = 16.sp
            )
            // A null note adds no line. An empty string still adds an empty Text.
            record.note?.let {
                Text(text = it, color = claudeTextSecondary, fontSize = 14.sp)
            }
        }
        // The main view test shows this opening a confirmation with Cancel and Delete buttons.
        TextButton(onClick = ShowDeleteConfirmAction(showDeleteDialog)) {
            Text("删除", color = claudePrimary)
        }
    }
}

internal fun dismissDeleteDialog(showDeleteDialog: MutableState<Boolean>) {
    showDeleteDialog.value = false
}

@Composable
internal fun DeleteConfirmButton(onDeleteRecord: (PoopRecord) -> Unit,
                                 record: PoopRecord,
                                 showDeleteDialog: MutableState<Boolean>) {
    // onDeleteRecord only launches the deletion, so the dialog closes before the database write
    // and reload finish.
    TextButton(onClick = {
        onDeleteRecord(record)
        showDeleteDialog.value = false
    }) {
        Text("Delete", color = claudePrimary)
    }
}

@Composable
internal fun DismissButton(showDeleteDialog: MutableState<Boolean>) {
    // Closes the confirmation and leaves the record in place.
    TextButton(onClick = { dismissDeleteDialog(showDeleteDialog) }) {
        Text("Cancel", color = claudeTextSecondary)
    }
}
