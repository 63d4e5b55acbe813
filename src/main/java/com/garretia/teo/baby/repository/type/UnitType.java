package com.garretia.teo.baby.repository.type;

import com.garretia.teo.baby.R;

/**
 * Unit of a timer's quantity. Each constant holds the string resource id of its label.
 */
public enum UnitType {
    ML(R.string.unit_ml),
    MIN(R.string.unit_min),
    NUM(R.string.unit_num),
    GRAM(R.string.unit_gram);

    private int nameId;

    private UnitType(int nameId) {
        this.nameId = nameId;
    }

    public int getNameId() {
        return nameId;
    }
}
