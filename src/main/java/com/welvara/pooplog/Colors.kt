package com.welvara.pooplog

import androidx.compose.ui.graphics.Color

// Warm palette shared by the screen, the theme and the cards; text stays dark on the light
// background and cards.
val claudePrimary = Color(0xFFB35232)
val claudeSecondary = Color(0xFFD4A27F)
val claudeBackground = Color(0xFFF5F4EE)
val claudeAccent = Color(0xFFD97757)
val claudeText = Color(0xFF3D3929)
val claudeTextSecondary = Color(0xFF6B6651)
val claudeCard = Color(0xFFFFFFFF)
