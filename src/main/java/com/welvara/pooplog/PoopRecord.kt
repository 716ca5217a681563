/*
 * One poop_records row: generated id, Long timestamp, optional note and emoji type.
 */
package com.welvara.pooplog

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "poop_records")
data class PoopRecord(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val date: Long,
    val note: String? = null, // 便便备注
    val emoji: String = "💩" // 便便类型 emoji
)
