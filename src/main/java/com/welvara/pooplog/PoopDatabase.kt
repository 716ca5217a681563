/*
 * Provides one Room database over the PoopRecord table at version 2. A migration brings version 1
 * stores forward by adding the emoji column. Callers reach PoopDao through getDatabase.
 */
package com.welvara.pooplog

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [PoopRecord::class],
    version = 2,
    exportSchema = false
)
abstract class PoopDatabase : RoomDatabase() {
    abstract fun poopDao(): PoopDao
    
    companion object {
        @Volatile
        private var INSTANCE: PoopDatabase? = null
        
        // 数据库迁移：从版本 1 升级到版本 2
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 添加 emoji 列，默认值为 '💩'
                database.execSQL(
                    "ALTER TABLE poop_records ADD COLUMN emoji TEXT NOT NULL DEFAULT '💩'"
                )
            }
        }
        
        fun getDatabase(context: Context): PoopDatabase {
            // Skips the lock once INSTANCE is set; @Volatile makes the stored instance visible to
            // other threads.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the cached database does not keep an Activity
                // alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    PoopDatabase::class.java,
                    "poop_database"
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
