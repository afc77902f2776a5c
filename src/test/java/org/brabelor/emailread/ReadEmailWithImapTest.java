/*
 * Tests each public reader of ReadEmailWithImap against a GreenMail IMAPS server that is started
 * before each test and stopped after it. Messages go straight into the user's Inbox with a receipt
 * date. They are then read back through the settings file and key that GreenMailSetup writes. The
 * tests cover multipart bodies, the five-entry flat list, the map form with plain, cleaned and
 * element HTML bodies and the seen flag, matching on sender and subject, empty results, and
 * searching a given day written as dd/MM/yyyy.
 */
package org.brabelor.emailread;

import static org.brabelor.emailread.GreenMailSetup.KEY;
import static org.brabelor.emailread.GreenMailSetup.PASSWORD;
import static org.brabelor.emailread.GreenMailSetup.SETTINGS_FILE;
import static org.brabelor.emailread.GreenMailSetup.USER;
import static org.brabelor.emailread.GreenMailSetup.deliver;
import static org.brabelor.emailread.GreenMailSetup.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;

class ReadEmailWithImapTest {

    /**
     * Computed once when the class loads, so every delivery in a run uses the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private GreenMail greenMail;

    @BeforeEach
    void startServer() throws Exception {
        // start also rewrites the settings file's LOCAL entry and installs the trusting default
        // SSL context, so the reads in this test reach this server.
        greenMail = GreenMailSetup.start();
    }

    @AfterEach
    void stopServer() {
        // Releases the fixed IMAPS port so the next test's server can bind it.
        greenMail.stop();
    }

    @Test
    void readEmailByDateReturnsTheTextOfAMultipartMessage() throws Exception {
        // The plain part comes before the HTML part, and the body search returns the first part
        // that holds text.
        MimeMultipart alternative = new MimeMultipart("alternative");
        MimeBodyPart plain = new MimeBodyPart();
        plain.setText("Hello from the plain part");
        MimeBodyPart html = new MimeBodyPart();
        html.setContent("<p>Hello from the html part</p>", "text/html");
        alternative.addBodyPart(plain);
        alternative.addBodyPart(html);
        // The null type is unused because a Multipart supplies its own content type.
        deliver(greenMail, message("alice@example.com", "Multipart", alternative, null), TODAY);

        EmailInfoModel model = ReadEmailWithImap.readEmailByDate(SETTINGS_FILE, KEY, USER, PASSWORD, "");

        assertEquals("alice@example.com", model.getFromAddress());
        assertEquals(List.of("reader@localhost"), model.getToAddressList());
        assertEquals("Multipart", model.getMessageSubject());
        // Only containment is checked, so extra text around the plain part's words still passes.
        assertTrue(model.getMessageBody().contains("Hello from the plain part"), model.getMessageBody());
    }

    @Test
    void readEmailAndCloseAsListGivesFiveEntriesForEachMessage() throws Exception {
        // CC and BCC are set only on this first message, so the two messages differ in exactly
        // those two list entries.
        MimeMessage withCopies = message("alice@example.com", "First", "one", "text/plain");
        withCopies.setRecipients(Message.RecipientType.CC, "carol@example.com");
        withCopies.setRecipients(Message.RecipientType.BCC, "dave@example.com");
        deliver(greenMail, withCopies, TODAY);
        deliver(greenMail, message("bob@example.com", "Second", "two", "text/plain"), TODAY);

        // A null date still finds the messages delivered today.
        List<String> entries = ReadEmailWithImap.readEmailAndCloseAsList(SETTINGS_FILE, KEY, USER, PASSWORD, null);

        // Each message gives five entries in this order: sender, To, CC, BCC, subject. Recipient
        // fields come back as nested bracketed lists, and the second message's missing CC and BCC
        // show as "[]".
        assertEquals(List.of("alice@example.com", "[[reader@localhost]]", "[[carol@example.com]]", "[[dave@example.com]]", "First",
                "bob@example.com", "[[reader@localhost]]", "[]", "[]", "Second"), entries);
    }

    @Test
    void readEmailAndCloseAsMapGivesPlainAndCleanedHtmlBodiesAndMarksThemSeen() throws Exception {
        deliver(greenMail, message("alice@example.com", "Plain", "Plain body", "text/plain"), TODAY);
        deliver(greenMail, message("bob@example.com", "Html", "<p>First line</p><p>Second <b>line</b></p>", "text/html"), TODAY);

        List<Map<String, Object>> maps = ReadEmailWithImap.readEmailAndCloseAsMap(SETTINGS_FILE, KEY, USER, PASSWORD, "", "");

        assertEquals("Plain body", maps.get(0).get("BodyPart"));
        assertEquals("Html", maps.get(1).get("Subject"));
        String cleaned = (String) maps.get(1).get("BodyPart");
        // Both lines' text must remain, including the words that were inside the inner bold tag,
        // and no tag opener may be left.
        assertTrue(cleaned.contains("First line") && cleaned.contains("Second line") && !cleaned.contains("<"), cleaned);
        // Reading through the map form leaves no unseen message in the Inbox.
        assertEquals(0, GreenMailSetup.inbox(greenMail).getUnseenCount());

        // Results follow delivery order, so entry 0 being this new message shows that the two
        // messages already marked seen are skipped. The call also shows that a null show flag
        // cleans HTML the same way as an empty one.
        deliver(greenMail, message("bob@example.com", "Null", "<p>Third line</p>", "text/html"), TODAY);
        assertEquals("Third line", ReadEmailWithImap.readEmailAndCloseAsMap(SETTINGS_FILE, KEY, USER, PASSWORD, "", null).get(0).get("BodyPart"));
    }

    @Test
    void readEmailAndCloseAsMapGivesTheHtmlBodyElementWhenAskedToShowIt() throws Exception {
        deliver(greenMail, message("bob@example.com", "Html", "<p>Shown</p>", "text/html"), TODAY);

        // With "yes" as the show flag, the HTML body comes back as a jsoup Element instead of a
        // cleaned string.
        List<Map<String, Object>> maps = ReadEmailWithImap.readEmailAndCloseAsMap(SETTINGS_FILE, KEY, USER, PASSWORD, "", "yes");

        // assertInstanceOf returns the value already cast, so its tag name and text can be checked
        // directly.
        Element body = assertInstanceOf(Element.class, maps.get(0).get("BodyPart"));
        assertEquals("body", body.tagName());
        assertEquals("Shown", body.text());
    }

    @Test
    void readEmailByDateFromAndSubjectPicksTheMatchingMessage() throws Exception {
        // The messages without a subject and without a From header check that missing fields do
        // not stop the search.
        deliver(greenMail, message("alice@example.com", null, "no subject", "text/plain"), TODAY);
        MimeMessage noFrom = message("alice@example.com", "Invoice 1", "no from", "text/plain");
        noFrom.removeHeader("From");
        deliver(greenMail, noFrom, TODAY);
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setDataHandler(new DataHandler(new ByteArrayDataSource("%PDF", "application/pdf")));
        // This message matches both the sender and the subject but holds only a PDF attachment;
        // Invoice 42 is still the one expected.
        deliver(greenMail, message("alice@example.com", "Invoice 2", new MimeMultipart(attachment), null), TODAY);
        deliver(greenMail, message("bob@example.com", "Invoice 7", "from bob", "text/plain"), TODAY);
        deliver(greenMail, message("alice@example.com", "Invoice 42", "from alice", "text/plain"), TODAY);
        deliver(greenMail, message("alice@example.com", "Hello", "greeting", "text/plain"), TODAY);

        EmailInfoModel model = ReadEmailWithImap.readEmailByDateFromAndSubject(SETTINGS_FILE, KEY, USER, PASSWORD, "", "alice", "Invoice");

        assertEquals("alice@example.com", model.getFromAddress());
        assertEquals("Invoice 42", model.getMessageSubject());
        assertTrue(model.getMessageBody().contains("from alice"), model.getMessageBody());
    }

    @Test
    void readEmailByDateFromAndSubjectWithNoMatchGivesAnEmptyModel() throws Exception {
        deliver(greenMail, message("bob@example.com", "Invoice 7", "from bob", "text/plain"), TODAY);

        // With no matching message the model is still returned, with null fields and an empty
        // recipient list rather than a null one.
        EmailInfoModel model = ReadEmailWithImap.readEmailByDateFromAndSubject(SETTINGS_FILE, KEY, USER, PASSWORD, "", "nobody", "Invoice");

        assertNull(model.getFromAddress());
        assertNull(model.getMessageSubject());
        assertNull(model.getMessageBody());
        assertTrue(model.getToAddressList().isEmpty());
    }

    @Test
    void aGivenDayFindsThatDaysMessagesOnly() throws Exception {
        deliver(greenMail, message("alice@example.com", "On the day", "wanted", "text/plain"), LocalDate.of(2020, 1, 15));
        deliver(greenMail, message("alice@example.com", "Day after", "not wanted", "text/plain"), LocalDate.of(2020, 1, 16));

        // Each message yields five entries, so a size of 5 means only the message of 15 January
        // was found, and index 4 holds its subject.
        List<String> entries = ReadEmailWithImap.readEmailAndCloseAsList(SETTINGS_FILE, KEY, USER, PASSWORD, "15/01/2020");

        assertEquals(5, entries.size());
        assertEquals("On the day", entries.get(4));
        // The day before the first delivery finds nothing, so the search does not reach forward to
        // later days.
        assertTrue(ReadEmailWithImap.readEmailAndCloseAsList(SETTINGS_FILE, KEY, USER, PASSWORD, "14/01/2020").isEmpty());
    }
}
