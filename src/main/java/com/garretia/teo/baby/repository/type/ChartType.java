/*
 * Two chart kinds, LINE and PIE, as plain enum constants.
 */
package com.garretia.teo.baby.repository.type;

public enum  ChartType {
    LINE,
    PIE
}
