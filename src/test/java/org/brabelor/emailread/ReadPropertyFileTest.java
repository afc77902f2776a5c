/*
 * Checks that copyAndReadIMAPPropertyFile creates a missing settings file from the bundled copy
 * and returns host and port as a two-item list. It also checks that the file falls back to the
 * imap.googlemail.com entry for an unknown key, and that ImapPropertyKeys.getValue looks up
 * constants by host name only.
 */
package org.brabelor.emailread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReadPropertyFileTest {

    @Test
    void copiesTheBundledFileWhenAbsentAndReadsAnExistingOne() throws Exception {
        Path settings = Paths.get("target", "copied.properties");
        // Deleting the file first forces the copy path.
        Files.deleteIfExists(settings);

        assertEquals(List.of("imap.mail.yahoo.com", "993"), ReadPropertyFile.copyAndReadIMAPPropertyFile("target/copied.properties", "YAHOOMAIL"));
        assertTrue(Files.exists(settings));

        // Overwriting with a different value proves an existing file is read as it stands and not
        // copied over again.
        Files.writeString(settings, "YAHOOMAIL=localhost,1143\n");
        assertEquals(List.of("localhost", "1143"), ReadPropertyFile.copyAndReadIMAPPropertyFile("target/copied.properties", "YAHOOMAIL"));
    }

    @Test
    void aMissingKeyFallsBackToGoogleMail() throws Exception {
        Files.createDirectories(Paths.get("target"));
        Files.writeString(Paths.get("target", "other.properties"), "OTHER=localhost,1143\n");

        // The file holds only OTHER, so the MISSING key takes the fallback values.
        assertEquals(List.of("imap.googlemail.com", "993"), ReadPropertyFile.copyAndReadIMAPPropertyFile("target/other.properties", "MISSING"));
    }

    @Test
    void getValueFindsAConstantByHostNameOnly() {
        assertEquals(ImapPropertyKeys.YAHOOMAIL, ImapPropertyKeys.getValue("imap.mail.yahoo.com"));
        // The constant's own name is not a host name, so it finds nothing.
        assertNull(ImapPropertyKeys.getValue("YAHOOMAIL"));
    }
}
