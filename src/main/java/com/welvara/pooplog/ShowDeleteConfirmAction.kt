/*
 * Returns a callback that sets the dialog flag to true only when invoked.
 */
package com.welvara.pooplog

import androidx.compose.runtime.MutableState

internal fun ShowDeleteConfirmAction(showDeleteDialog: MutableState<Boolean>): () -> Unit = {
    showDeleteDialog.value = true
}
