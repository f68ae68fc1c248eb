// Stand-in for NCalendar's BaseCalendar: the calendar view type handed to OnCalendarChangedListener.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseCalendar extends View {

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
