package com.prirofen.backend

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Starts the backend stand-in before the tests run, at the app's server setting (system property asleep.server). */
class BackendRunListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        Backend.start(System.getProperty("asleep.server"))
    }
}
