/*
 * A process-wide singleton created eagerly in the companion. The first call to start() sends the
 * device report, and every later call does nothing.
 */
package com.pelraria.common.manager

import com.pelraria.business.analytics.report.DeviceStatReporter

/** The work of the first game screen of a process: the device report, sent once. */
class StartupManager private constructor() {

    /**
     * The flag is set before reporting, so a report that throws still counts as started and is not
     * retried.
     */
    private var started = false

    fun start() {
        if (started) return
        started = true
        DeviceStatReporter.report()
    }

    companion object {
        private val instance = StartupManager()

        fun getInstance() = instance
    }
}
