/*
 * Declares settings that the OWNER library loads from ./config/emailSettings.properties; the
 * single key turns mail session debugging on or off.
 */
package org.brabelor.config;

import org.aeonbits.owner.Config;

@Config.LoadPolicy(Config.LoadType.MERGE)
@Config.Sources({ "file:./config/emailSettings.properties" })
public interface Configuration extends Config {

    @Key("email.allowSessionDebugging")
    Boolean emailAllowSessionDebugging();
}
