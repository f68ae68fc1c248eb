// Stand-in for NCalendar's OnCalendarChangedListener: told the month shown and the chosen day
// (null when no day of that month is chosen).
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate);
}
