/*
 * Two measurement kinds, HEIGHT and WEIGHT, as plain constants.
 */
package com.garretia.teo.baby.repository.type;

public enum GrowType {
    HEIGHT,
    WEIGHT
}
