/*
 * Renders the record at a given list index as a card and, while a remembered flag is true, a
 * delete confirmation dialog. The card content, dismiss handler and both dialog buttons all
 * receive that same flag, and the deletion callback is handed only to the confirm button.
 */
package com.welvara.pooplog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RecordItemContent(val items: List<Any>, val onDeleteRecord: (PoopRecord) -> Unit) {
    @Composable
	operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the item at i is not a PoopRecord, so callers must only
        // pass record indices.
        val record = items[i] as PoopRecord
        // Remembered so the flag survives recompositions of this item; it starts false, so no
        // dialog appears at first.
        val showDeleteDialog = remember { mutableStateOf(false) }
        
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = claudeCard
            ),
            content = {
                RecordCardContent(
                    record = record,
                    showDeleteDialog = showDeleteDialog
                )
            }
        )
        // The dialog is composed only while the flag is true; setting it false removes it on the
        // next recomposition.
        if (showDeleteDialog.value) {
            AlertDialog(
                onDismissRequest = {
                    dismissDeleteDialog(showDeleteDialog)
                },
                confirmButton = {
                    DeleteConfirmButton(
                        onDeleteRecord = onDeleteRecord,
                        record = record,
                        showDeleteDialog = showDeleteDialog
                    )
                },
                dismissButton = {
                    DismissButton(showDeleteDialog)
                },
                title = { Text("Delete record") },
                text = { Text("Delete this record?") },
                containerColor = claudeCard
            )
        }
	}
}
