package com.talrolor.weather.calendar;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server before any test runs, so every test class finds the app pointed at
 * this machine whatever order surefire runs them in (WeatherApi reads its address once).
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        // Started before any test rather than in a test's setup, because WeatherApi reads its
        // address only once.
        StubServer.start();
    }
}
