/*
 * Room access to poop_records: one day's records newest first, insert-or-replace, delete, and
 * per-emoji counts over a date range.
 */
package com.welvara.pooplog

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PoopDao {
    /**
     * BETWEEN includes both bounds, so a record stamped exactly at endOfDay is also returned.
     */
    @Query("SELECT * FROM poop_records WHERE date BETWEEN :startOfDay AND :endOfDay ORDER BY date DESC")
    suspend fun getPoopsForDay(startOfDay: Long, endOfDay: Long): List<PoopRecord>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(poopRecord: PoopRecord)
    
    @Delete
    suspend fun delete(poopRecord: PoopRecord)
    
    // 按 emoji 统计（类型比例），只统计有记录的 emoji
    @Query("SELECT emoji, COUNT(*) as count FROM poop_records WHERE date BETWEEN :startDate AND :endDate GROUP BY emoji ORDER BY count DESC")
    suspend fun getEmojiStats(startDate: Long, endDate: Long): List<EmojiCount>
}
