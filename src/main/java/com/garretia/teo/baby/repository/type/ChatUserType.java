/*
 * One chat user kind, NORMAL, with no fields or methods.
 */
package com.garretia.teo.baby.repository.type;

public enum ChatUserType {
    NORMAL
}
