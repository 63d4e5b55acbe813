/*
 * Callbacks to refresh grow data and to update one entry's date, height and weight.
 */
package com.garretia.teo.baby.listener;

import org.joda.time.DateTime;

public interface OnGrowListFragmentInteractionListener {

    void onRefeshData();
    void onUpdateGrow(Integer growId , DateTime date, Float height, Float weight);

}
