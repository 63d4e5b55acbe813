/*
 * Two states, ACTIVE and BACKGROUND, held in a timer record's type.
 */
package com.garretia.teo.baby.repository.type;

public enum ActiveType {
    ACTIVE,
    BACKGROUND
}
