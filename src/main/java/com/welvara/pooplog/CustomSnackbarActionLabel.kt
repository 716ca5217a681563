/*
 * Renders a snackbar action label as bold 14sp text in the caller's colour; being a RowScope
 * extension, it can only be called inside a Row-like scope.
 */
package com.welvara.pooplog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.CustomSnackbarActionLabel(actionLabel: String,
                                                actionColor: Color) {
    Text(
        text = actionLabel,
        color = actionColor,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
