/*
 * Three plain constants: CHART, GROW and CALENDAR, with no fields.
 */
package com.garretia.teo.baby.repository.type;

public enum  FragmentType {
    CHART,
    GROW,
    CALENDAR
}
