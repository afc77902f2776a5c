/*
 * Returns one cached Configuration instance via OWNER's ConfigCache; the private constructor
 * prevents instantiation.
 */
package org.brabelor.config;

import org.aeonbits.owner.ConfigCache;

public class ConfigurationManager {

    private ConfigurationManager() {

    }

    public static Configuration getConfiguration() {
        return ConfigCache.getOrCreate(Configuration.class);
    }
}
