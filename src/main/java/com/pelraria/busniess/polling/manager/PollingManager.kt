/*
 * A single process-wide flag, which Java code reads and sets through the static accessors that
 * JvmStatic generates.
 */
package com.pelraria.busniess.polling.manager

/** Whether a polling of the server is running; while it is, no other request is started. */
object PollingManager {
    @JvmStatic
    var isPolling = false
}
