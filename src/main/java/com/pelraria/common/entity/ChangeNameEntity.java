/*
 * An immutable pair of a change type and a new name, posted on the app's event bus. The tests post
 * type 1 and expect the page to receive updateNickname with the name.
 */
package com.pelraria.common.entity;

/** A change of the user's name; type 1 is the nickname. */
public class ChangeNameEntity {

    private final int type;
    private final String nickname;

    public ChangeNameEntity(int type, String nickname) {
        this.type = type;
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }
}
