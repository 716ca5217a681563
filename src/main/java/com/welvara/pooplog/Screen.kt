/*
 * Lists three screens: the main view, monthly statistics and yearly statistics.
 */
package com.welvara.pooplog

enum class Screen {
    MAIN,
    MONTH_STATS,
    YEAR_STATS
}
