// Stand-in for NCalendar's SelectedModel: SINGLE_SELECTED always keeps one chosen day;
// SINGLE_UNSELECTED starts with none and a second tap on the chosen day clears it.
package com.necer.enumeration;

public enum SelectedModel {
    SINGLE_SELECTED,
    SINGLE_UNSELECTED
}
