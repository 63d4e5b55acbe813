/*
 * Two constants, MALE and FEMALE, with no fields or methods.
 */
package com.garretia.teo.baby.repository.type;

public enum  GenderType {
    MALE,
    FEMALE
}
