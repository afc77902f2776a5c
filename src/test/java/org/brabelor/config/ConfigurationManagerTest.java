/*
 * Checks that the configuration loaded from the project's shipped settings file has session
 * debugging switched off.
 */
package org.brabelor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigurationManagerTest {

    @Test
    void readsSessionDebuggingFromTheShippedSettingsFile() {
        assertEquals(Boolean.FALSE, ConfigurationManager.getConfiguration().emailAllowSessionDebugging());
    }
}
