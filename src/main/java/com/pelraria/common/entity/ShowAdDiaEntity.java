/*
 * An immutable event payload holding three reward amounts plus free-form position and type
 * strings. The game screen turns it into a reward dialog. In the tests, 50, 0 and 3 show as two
 * lines, so zero amounts are left out.
 */
package com.pelraria.common.entity;

/** A reward to show: gold, beans (xiandou) and peaches (lingguo), where it was won and its kind. */
public class ShowAdDiaEntity {

    private final int gold;
    private final int xiandou;
    private final int lingguo;
    private final String position;
    private final String type;

    public ShowAdDiaEntity(int gold, int xiandou, int lingguo, String position, String type) {
        this.gold = gold;
        this.xiandou = xiandou;
        this.lingguo = lingguo;
        this.position = position;
        this.type = type;
    }

    public int getGold() {
        return gold;
    }

    public int getXiandou() {
        return xiandou;
    }

    public int getLingguo() {
        return lingguo;
    }

    public String getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
