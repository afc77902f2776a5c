/*
 * Lists known IMAP hosts with their ports; the property reader falls back to the GOOGLEMAIL entry
 * when it finds no usable value.
 */
package org.brabelor.emailread;

/**
 * ImapPropertyKeys to store popular IMAP server hostname and port.
 */

public enum ImapPropertyKeys {
    GOOGLEMAIL("imap.googlemail.com", 993),
    YAHOOMAIL("imap.mail.yahoo.com", 993),
    REDIFFMAIL("imap.rediffmail.com", 143),
    OUTLOOK("imap-mail.outlook.com", 993),
    OFFICE3665("outlook.office365.com", 993);

    private final String IMAPHostName;
    private final int IMAPPort;

    ImapPropertyKeys(String IMAPHostName, int IMAPPort) {
        this.IMAPHostName = IMAPHostName;
        this.IMAPPort = IMAPPort;
    }

    /**
     * Compares against toString, which yields the host name rather than the constant name, and
     * ignores case; returns null when no host matches.
     */
    public static ImapPropertyKeys getValue(String IMAPHostName) {
        for (ImapPropertyKeys connection : ImapPropertyKeys.values()) {
            if (connection.toString().equalsIgnoreCase(IMAPHostName)) {
                return connection;
            }
        }
        return null;
    }

    public String getIMAPHostName() {
        return IMAPHostName;
    }

    @Override
    public String toString() {
        return getIMAPHostName();
    }

    public int getIMAPPort() {
        return IMAPPort;
    }
}
