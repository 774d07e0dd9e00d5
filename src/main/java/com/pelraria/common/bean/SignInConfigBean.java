/*
 * Exposes only a getter. The list stays null until something outside this class fills it, and
 * index 0 is the first day.
 */
package com.pelraria.common.bean;

import java.util.List;

/** The daily sign-in reward: the coins of each day in turn. */
public class SignInConfigBean {

    private List<Integer> coinConfig;

    public List<Integer> getCoinConfig() {
        return coinConfig;
    }
}
