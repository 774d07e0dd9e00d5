/*
 * Holds the server endpoints as constants, each built by appending a path to one base address
 * taken from a system property.
 */
package com.pelraria.business;

/** The game server's addresses, all on one base URL: the setting kantu.server, this machine by default. */
public final class ApiConstants {

    /**
     * Read once, when the class is loaded, so the property must be set before any constant here is
     * first used. It must end with a slash, because every path below is appended without one.
     */
    public static final String BASE_URL = System.getProperty("kantu.server", "http://127.0.0.1:18765/");

    public static final String MAIN_GAME_URL = BASE_URL + "h5/index.html";
    public static final String SIGN_IN_CONFIG_URL = BASE_URL + "api/signin/config";
    public static final String UNION_LOGIN_URL = BASE_URL + "api/union/login";
    public static final String THIRD_LOGIN_URL = BASE_URL + "api/user/login";
    public static final String USER_GOLD_URL = BASE_URL + "api/user/gold";
    public static final String ORDER_CREATE = BASE_URL + "api/order/create";
    public static final String ORDER_PAY = BASE_URL + "api/order/pay";
    public static final String HW_PURCHASE_CHECK = BASE_URL + "api/order/hw_check";
    public static final String SHARE_URL = BASE_URL + "api/share/url";
    public static final String REPORT_URL = BASE_URL + "api/report";

    private ApiConstants() {
    }
}
