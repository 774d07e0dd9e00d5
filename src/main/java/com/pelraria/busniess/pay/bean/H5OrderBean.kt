/*
 * A plain mutable holder whose field names follow the server's snake_case keys; both fields
 * default to empty strings.
 */
package com.pelraria.busniess.pay.bean

/** An order the server created: its id and the store's product id. */
class H5OrderBean {
    var order_id = ""
    var huawei_id = ""
}
