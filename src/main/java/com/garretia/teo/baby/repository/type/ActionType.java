package com.garretia.teo.baby.repository.type;

/**
 * Declaration order fixes ordinal(): TIMER_ONE 0, TIMER_MIX 1, CLICK 2.
 */
public enum ActionType {


    /** OneKey One Timer **/
    TIMER_ONE,
    /** OneKey Mix Timer **/
    TIMER_MIX,

    /** One Click Event **/
    CLICK
}
