/*
 * Holds one grouped stats row: an emoji and its record count.
 */
package com.welvara.pooplog

data class EmojiCount(
    val emoji: String,
    val count: Int
)
