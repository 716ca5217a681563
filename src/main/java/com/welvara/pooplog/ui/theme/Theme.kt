/*
 * Wraps content in a Material 3 light colour scheme built from the shared palette, so Material
 * components pick up the same colours the screen uses directly.
 */
package com.welvara.pooplog.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvara.pooplog.claudeAccent
import com.welvara.pooplog.claudeBackground
import com.welvara.pooplog.claudeCard
import com.welvara.pooplog.claudePrimary
import com.welvara.pooplog.claudeSecondary
import com.welvara.pooplog.claudeText
import com.welvara.pooplog.claudeTextSecondary

@Composable
fun PoopLogTheme(content: @Composable () -> Unit) {
    // White is used on the primary colour. The dark text colour is used on secondary, background
    // and surface, with the lighter text colour as the variant.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = claudePrimary,
            onPrimary = Color.White,
            secondary = claudeSecondary,
            onSecondary = claudeText,
            tertiary = claudeAccent,
            background = claudeBackground,
            onBackground = claudeText,
            surface = claudeCard,
            onSurface = claudeText,
            onSurfaceVariant = claudeTextSecondary
        ),
        content = content
    )
}
