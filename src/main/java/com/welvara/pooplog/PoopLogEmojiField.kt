/*
 * Shows an editable emoji text field anchored to an exposed dropdown whose items fill that same
 * field. Both composables share the caller-owned emojiInput and expanded states: typing writes
 * emojiInput directly, and picking an item writes it and sets expanded to false. The field must be
 * called inside ExposedDropdownMenuBoxScope, because menuAnchor and ExposedDropdownMenu come from
 * that scope.
 */
package com.welvara.pooplog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own, and this code only ever sets expanded to false, so whatever sets it
 * to true decides when the menu opens.
 */
@Composable
internal fun ExposedDropdownMenuBoxScope.PoopLogEmojiField(
    emojiOptions: List<String>,
    emojiInput: MutableState<String>,
    expanded: MutableState<Boolean>,
) {
    // Typed text is stored exactly as entered, even several characters or plain letters, so any
    // checking of the emoji has to happen when the record is saved.
    OutlinedTextField(
        value = emojiInput.value,
        onValueChange = { input ->
            emojiInput.value = input
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .menuAnchor(
                type = MenuAnchorType.PrimaryEditable,
                enabled = true,
            ),
        readOnly = false,
        textStyle = TextStyle(color = claudeText),
        label = {
            Text(
                text = "自定义表情",
                color = claudeTextSecondary,
            )
        },
        placeholder = {
            Text(
                text = "输入或选择表情",
                color = claudeTextSecondary,
            )
        },
    )
    // Dismissing the menu, such as by tapping outside it, only closes it and leaves emojiInput
    // unchanged.
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = {
            expanded.value = false
        },
    ) {
        PoopLogEmojiMenuItems(
            emojiOptions = emojiOptions,
            emojiInput = emojiInput,
            expanded = expanded,
        )
    }
}

/**
 * One item per option; picking one puts only its emoji (the text before the space) into emojiInput,
 * since saving accepts a single emoji, and closes the menu.
 */
@Composable
internal fun PoopLogEmojiMenuItems(
    emojiOptions: List<String>,
    emojiInput: MutableState<String>,
    expanded: MutableState<Boolean>,
) {
    emojiOptions.forEach { option ->
        DropdownMenuItem(
            text = {
                Text(
                    text = option,
                    color = claudeText,
                )
            },
            onClick = {
                emojiInput.value = option.substringBefore(" ")
                expanded.value = false
            },
        )
    }
}
