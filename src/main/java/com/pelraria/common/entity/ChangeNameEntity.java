package com.pelraria.common.entity;

/** A change of the user's name; type 1 is the nickname. */
public class ChangeNameEntity {

    private final int type;
    private final String nickanme;

    public ChangeNameEntity(int type, String nickanme) {
        this.type = type;
        this.nickanme = nickanme;
    }

    public int getType() {
        return type;
    }

    public String getNickanme() {
        return nickanme;
    }
}
