/*
 * Public fields named after the server's JSON keys; accid_arr may be null, and UnionBindDialog
 * handles that case.
 */
package com.pelraria.busniess.union.bean;

import java.util.List;

/** The server's union login answer: flag, and the game accounts bound to the Huawei account. */
public class UnionLoginBean {

    public int flag;
    public List<String> accid_arr;
}
