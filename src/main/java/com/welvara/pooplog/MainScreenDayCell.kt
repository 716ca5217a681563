/*
 * Draws one square calendar cell of a lazy grid. Its background tint, border and number colour
 * mark today, days with records, the selected day and weekends. Tapping the cell passes its day
 * number back through setSelectedDay. The caller supplies the records, the day's Calendar and a
 * ready-made emoji string, and the cell keeps no state of its own.
 */
package com.welvara.pooplog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar

@Composable
internal fun LazyGridItemScope.MainScreenDayCell(isToday: Boolean,
                                                 recordsForDay: List<PoopRecord>,
                                                 selectedDay: Int?,
                                                 currentDay: Int,
                                                 setSelectedDay: (Int) -> Unit,
                                                 dayCalendar: Calendar,
                                                 emojiDisplay: String) {
    Column(
        modifier = Modifier
            .aspectRatio(1f)
            .padding(4.dp)
            .background(
                when {
                    // Today is checked first, so today with records still gets the stronger 0.3
                    // alpha tint rather than 0.2.
                    isToday -> claudeSecondary.copy(alpha = 0.3f)
                    recordsForDay.isNotEmpty() -> claudeSecondary.copy(alpha = 0.2f)
                    else -> claudeBackground
                },
                RoundedCornerShape(8.dp)
            )
            .border(
                width = if (selectedDay == currentDay) 2.dp else 1.dp,
                color = when {
                    // Selection is checked before records for both the colour and the 2dp width,
                    // so a selected day with records shows claudePrimary rather than claudeAccent.
                    selectedDay == currentDay -> claudePrimary
                    recordsForDay.isNotEmpty() -> claudeAccent
                    else -> Color.LightGray
                },
                shape = RoundedCornerShape(8.dp)
            )
            .clickable { setSelectedDay(currentDay) },
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = currentDay.toString(),
            modifier = Modifier.weight(1f, false),
            fontSize = 16.sp,
            color = when {
                isToday -> claudePrimary
                // The weekend test reads DAY_OF_WEEK from dayCalendar, so that Calendar must be
                // set to this cell's date; today keeps claudePrimary even on a weekend.
                dayCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                        dayCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY -> Color.Red
                else -> claudeText
            },
            textAlign = TextAlign.Center
        )

        // An empty emojiDisplay skips the second Text, leaving only the number; recordsForDay is
        // not consulted here.
        if (emojiDisplay.isNotEmpty()) {
            Text(
                text = emojiDisplay,
                modifier = Modifier
                    .padding(bottom = 2.dp)
                    .weight(1f, false),
                fontSize = 10.sp,
                color = claudePrimary,
                textAlign = TextAlign.Center
            )
        }
    }
}
