/*
 * Draws the app edge to edge under a transparent status bar, and keeps the status bar icon colour
 * readable in the system's light or dark mode. It then hands the shared Room database to
 * PoopLogScreen inside PoopLogTheme.
 */
package com.welvara.pooplog

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.core.view.WindowCompat
import com.welvara.pooplog.ui.theme.PoopLogTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置沉浸式状态栏
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // 设置状态栏透明
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        
        setContent {
            // 检测系统主题，动态调整状态栏图标颜色
            val isSystemInDarkTheme = isSystemInDarkTheme()
            // Keyed on the dark-mode flag, so the effect runs again and flips the icon colour each
            // time the system theme changes; there is nothing to undo, so onDispose is empty.
            DisposableEffect(isSystemInDarkTheme) {
                val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
                // 浅色主题：深色状态栏图标（true），深色主题：浅色状态栏图标（false）
                windowInsetsController.isAppearanceLightStatusBars = !isSystemInDarkTheme
                onDispose {}
            }
            
            PoopLogTheme {
                // Returns the cached singleton, so recomposition does not build a new database.
                val database = PoopDatabase.getDatabase(this)
                PoopLogScreen(database = database)
            }
        }
    }
}
