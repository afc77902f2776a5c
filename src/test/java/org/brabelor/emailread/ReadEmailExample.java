/*
 * Runs the library end to end against a GreenMail IMAPS server on loopback. It starts the server
 * and delivers two unseen messages dated today, one plain and one HTML. It then prints the flat
 * list of fields for the messages, and reads one message into a model to print its sender,
 * recipients, subject and body.
 */
package org.brabelor.emailread;

import java.time.LocalDate;

import com.icegreen.greenmail.util.GreenMail;

/**
 * Example: GreenMail plays the IMAP server on loopback, with two unseen messages of today, and the
 * library reads them.
 */
public class ReadEmailExample {

    public static void main(String[] args) throws Exception {
        GreenMail greenMail = GreenMailSetup.start();
        try {
            GreenMailSetup.deliver(greenMail, GreenMailSetup.message("alice@example.com", "Lunch", "Shall we meet at noon?", "text/plain"), LocalDate.now());
            GreenMailSetup.deliver(greenMail, GreenMailSetup.message("bob@example.com", "Report", "<p>The report is <b>ready</b>.</p>", "text/html"), LocalDate.now());

            System.out.println(ReadEmailWithImap.readEmailAndCloseAsList(GreenMailSetup.SETTINGS_FILE, GreenMailSetup.KEY, GreenMailSetup.USER, GreenMailSetup.PASSWORD, ""));
            EmailInfoModel model = ReadEmailWithImap.readEmailByDate(GreenMailSetup.SETTINGS_FILE, GreenMailSetup.KEY, GreenMailSetup.USER, GreenMailSetup.PASSWORD, "");
            System.out.println("From: " + model.getFromAddress());
            System.out.println("To: " + model.getToAddressList());
            System.out.println("Subject: " + model.getMessageSubject());
            System.out.println("Body: " + model.getMessageBody());
        } finally {
            // Stopping in finally frees the fixed IMAPS port even when a read throws, so a later
            // run can bind it again.
            greenMail.stop();
        }
    }
}
