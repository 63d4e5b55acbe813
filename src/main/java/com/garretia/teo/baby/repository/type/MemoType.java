/*
 * Two memo kinds, NORMAL and TIMER, as plain constants.
 */
package com.garretia.teo.baby.repository.type;

public enum  MemoType {
    NORMAL,
    TIMER
}
