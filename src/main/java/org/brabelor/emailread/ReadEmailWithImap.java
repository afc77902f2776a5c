/*
 * Connects to an IMAP mailbox over SSL, searches Inbox for unseen messages received on one day,
 * and returns them as a flat string list, a list of maps or an EmailInfoModel. Each public reader
 * first calls getUnseenMailsByDate, which builds the session, connects the store and opens the
 * folder into static fields. It then walks the matches and finally calls closeConnection. Because
 * session, store, folder, document and date are shared statics, a call relies on no other call
 * replacing them before it closes. Host and port come from ReadPropertyFile.
 */
package org.brabelor.emailread;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.annotation.Nullable;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brabelor.common.GenericFunction;
import org.brabelor.config.Configuration;
import org.brabelor.config.ConfigurationManager;

public class ReadEmailWithImap {

    /**
     * Connection state shared by all methods: set in getUnseenMailsByDate and released in
     * closeConnection.
     */
    private static Session session;
    private static Store store;
    private static Folder folder;
    /**
     * Last parsed HTML body; overwritten for each text/html message in readEmailAndCloseAsMap.
     */
    private static Document document;
    private static final String FOLDER_NAME = "Inbox";
    private static final Logger logger = LoggerFactory.getLogger(ReadEmailWithImap.class);
    /**
     * Patterns applied to the date argument; each one parses it in turn and the last result is
     * used.
     */
    private static final DateTimeFormatter[] DATE_FORMATTERS = {
            DateTimeFormatter.ofPattern("dd/MM/yyyy")
    };
    /**
     * Loaded once when the class initializes.
     */
    static Configuration configuration = ConfigurationManager.getConfiguration();
    /**
     * Text of the searched day, kept for the not-found message in readEmailByDateFromAndSubject.
     */
    private static String date;

    /**
     * Builds a session from empty properties, with debug output driven by the configuration. Any
     * exception is printed, not rethrown, and session is assigned before setDebug runs.
     */
    private static void initProtocol() {
        try {
            Properties imapProperties = new Properties();
            session = Session.getInstance(imapProperties);
            session.setDebug(configuration.emailAllowSessionDebugging());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Connects, opens Inbox and returns unseen messages received on the given day. A null or empty
     * dateAsString means today. The JVM exits when the folder is missing; when nothing matches, the
     * empty array is returned.
     */
    private static Message[] getUnseenMailsByDate(@Nullable String propertyFileName, @Nullable String keyName, String username, String password, @Nullable String dateAsString) throws MessagingException, IOException {
        initProtocol();
        // The imaps protocol speaks IMAP over SSL.
        store = session.getStore("imaps");
        // The property list holds the host at index 0 and the port text at index 1; e.g. the
        // GOOGLEMAIL fallback gives its host name and "993", parsed to port 993. The file is read
        // once per index.
        store.connect(ReadPropertyFile.copyAndReadIMAPPropertyFile(propertyFileName, keyName).get(0), Integer.parseInt(ReadPropertyFile.copyAndReadIMAPPropertyFile(propertyFileName, keyName).get(1)), username, password);
        folder = store.getFolder(FOLDER_NAME);
        if (!folder.exists()) {
            System.out.println("No such folder named \"" + folder.getName() + "\".");
            System.exit(0);
        }
        // Read-write mode lets readEmailAndCloseAsMap set the SEEN flag on messages.
        folder.open(Folder.READ_WRITE);
        System.out.println("TOTAL MESSAGE COUNT IN FOLDER \"" + folder.getName() + "\" are: " + folder.getMessageCount());
        System.out.println("NEW RECENT MESSAGE COUNT " + folder.getNewMessageCount());
        System.out.println("TOTAL UNREAD MESSAGE COUNT " + folder.getUnreadMessageCount());
        Date emailSearchDate = null;
        SearchTerm searchTermCurrent;
        // A null date counts as empty, so it means today.
        if (Objects.requireNonNullElse(dateAsString, "").isEmpty()) {
            searchTermCurrent = new ReceivedDateTerm(ReceivedDateTerm.EQ, new Date());
        } else {
            for (DateTimeFormatter dateTimeFormatter : DATE_FORMATTERS) {
                // Expects a day-first dd/MM/yyyy string; text that does not fit throws
                // DateTimeParseException, which this method does not catch.
                LocalDate localDate = LocalDate.parse(dateAsString, dateTimeFormatter);
                // valueOf gives that day at midnight in the default time zone.
                emailSearchDate = java.sql.Date.valueOf(localDate);
            }
            searchTermCurrent = new ReceivedDateTerm(ReceivedDateTerm.EQ, emailSearchDate);
        }
        Flags seen = new Flags(Flags.Flag.SEEN);
        // A FlagTerm with false matches messages whose SEEN flag is not set; the AndTerm also
        // requires the received-date term.
        FlagTerm unseenFlagTerm = new FlagTerm(seen, false);

        SearchTerm searchTerm = new AndTerm(unseenFlagTerm, searchTermCurrent);
        Message[] resultMessage = folder.search(searchTerm);
        // Both branches print as yyyy-mm-dd: LocalDate.toString for today and
        // java.sql.Date.toString for a parsed day.
        date = emailSearchDate == null ? LocalDate.now().toString() : emailSearchDate.toString();

        if (resultMessage.length == 0) {
            System.out.println("No unseen message has been found in folder \"" + folder.getName().toUpperCase() + "\" "
                    + "on given date " + date);
        }
        return resultMessage;
    }

    /**
     * Returns five strings per message in the order sender, To, Cc, Bcc, subject, so entry i*5
     * starts message i. Only the first From address is kept. Arrays.toString gives a bracketed
     * list and singletonList wraps it again, so two To addresses appear as [[a, b]] and none as
     * []. The subject may be null. On error the entries gathered so far are returned, and the
     * connection is closed either way; no flag is set here.
     */
    public static List<String> readEmailAndCloseAsList(@Nullable String propertyFileName, @Nullable String keyName, String username, String password, @Nullable String dateAsString) {
        List<String> strList = new ArrayList<>();
        try {
            for (Message message : getUnseenMailsByDate(propertyFileName, keyName, username, password, dateAsString)) {
                Address[] recipients = message.getRecipients(Message.RecipientType.TO);
                String strRecipients = recipients != null ? Arrays.toString(recipients) : "";
                Address[] cc = message.getRecipients(Message.RecipientType.CC);
                String strCc = cc != null ? Arrays.toString(cc) : "";
                Address[] bcc = message.getRecipients(Message.RecipientType.BCC);
                String strBcc = bcc != null ? Arrays.toString(bcc) : "";
                strList.add(message.getFrom() != null ? message.getFrom()[0].toString() : "");
                strList.add(Collections.singletonList(strRecipients).toString());
                strList.add(Collections.singletonList(strCc).toString());
                strList.add(Collections.singletonList(strBcc).toString());
                strList.add(message.getSubject());
            }
        } catch (MessagingException | IOException messagingException) {
            messagingException.printStackTrace();
        }
        closeConnection();
        return strList;
    }

    /**
     * Builds one insertion-ordered map per message with keys FromAddress, ToAddress, CCAddress,
     * BCCAddress and Subject. BodyPart is added for text/plain or text/html only. Each message is
     * then marked SEEN. FromAddress holds the first Address object or null, and a missing
     * recipient array becomes the text null via Arrays.toString. On error the maps built so far
     * are returned and the connection is closed.
     */
    public static List<Map<String, Object>> readEmailAndCloseAsMap(@Nullable String propertyFileName, @Nullable String keyName, String username, String password, @Nullable String dateAsString, @Nullable String showHtmlBody) {
        List<Map<String, Object>> myList = new ArrayList<>();
        try {
            for (Message message : getUnseenMailsByDate(propertyFileName, keyName, username, password, dateAsString)) {
                Map<String, Object> stringObjectHashMap = new LinkedHashMap<>();
                stringObjectHashMap.put("FromAddress", message.getFrom() != null ? message.getFrom()[0] : null);
                stringObjectHashMap.put("ToAddress", Arrays.toString(message.getRecipients(Message.RecipientType.TO)));
                stringObjectHashMap.put("CCAddress", Arrays.toString(message.getRecipients(Message.RecipientType.CC)));
                stringObjectHashMap.put("BCCAddress", Arrays.toString(message.getRecipients(Message.RecipientType.BCC)));
                stringObjectHashMap.put("Subject", message.getSubject());
                if (message.isMimeType("text/plain")) {
                    stringObjectHashMap.put("BodyPart", message.getContent().toString());
                } else if (message.isMimeType("text/html")) {
                    document = Jsoup.parse(message.getContent().toString());
                    // An empty or null showHtmlBody returns the body as plain text, anything else returns the HTML body element
                    if (Objects.requireNonNullElse(showHtmlBody, "").length() == 0) {
                        // Self-closed <br /> is first rewritten as <br>. The first clean keeps
                        // only br and p tags and pretty-prints the result. The second clean
                        // removes the remaining tags with pretty printing off, so whitespace from
                        // the first pass stays in the text.
                        String prettyPrintedBodyFragment = Jsoup.clean(document.body().html().replaceAll("<br />", "<br>"), "",
                                Safelist.none().addTags("br", "p"),
                                new Document.OutputSettings().prettyPrint(true));
                        String strPrettyPrint = Jsoup.clean(prettyPrintedBodyFragment, "",
                                Safelist.none(),
                                new Document.OutputSettings().prettyPrint(false));
                        stringObjectHashMap.put("BodyPart", strPrettyPrint);
                        System.out.println("fourth 1");
                    } else {
                        // Any non-empty value stores the body Element itself, not a string.
                        stringObjectHashMap.put("BodyPart", document.body());
                    }
                }
                myList.add(stringObjectHashMap);
                // Set after the map is added; this needs the folder opened read-write in
                // getUnseenMailsByDate.
                message.setFlag(Flags.Flag.SEEN, true);
            }
        } catch (MessagingException | IOException messagingException) {
            messagingException.printStackTrace();
        }
        closeConnection();
        return myList;
    }

    /**
     * Walks every unseen message of the day but keeps only the last message's sender, subject and
     * body, while the To, Cc and Bcc lists collect addresses from all of them. With no match,
     * sender, subject and body stay null and the lists stay empty. Any exception, including a bad
     * date string, is printed and the values gathered so far are returned.
     */
    public static EmailInfoModel readEmailByDate(@Nullable String propertyFileName, @Nullable String keyName, String username, String password, @Nullable String dateAsString) {
        String strFromAddress = null;
        List<String> listToAddress = new ArrayList<>();
        List<String> listCcAddress = new ArrayList<>();
        List<String> listBccAddress = new ArrayList<>();
        String strMessageSubject = null;
        String strMessageBodyContent = null;

        try {
            for (Message message : getUnseenMailsByDate(propertyFileName, keyName, username, password, dateAsString)) {
                strFromAddress = message.getFrom() != null ? message.getFrom()[0].toString() : "has no form email address";
                Address[] recipientToAddresses = message.getRecipients(Message.RecipientType.TO);
                if (recipientToAddresses != null) {
                    for (Address toAddress : recipientToAddresses) {
                        listToAddress.add(toAddress.toString());
                    }
                }
                Address[] recipientCcAddresses = message.getRecipients(Message.RecipientType.CC);
                if (recipientCcAddresses != null) {
                    for (Address ccAddress : recipientCcAddresses) {
                        listCcAddress.add(ccAddress.toString());
                    }
                }
                Address[] recipientBccAddresses = message.getRecipients(Message.RecipientType.BCC);
                if (recipientBccAddresses != null) {
                    for (Address bccAddress : recipientBccAddresses) {
                        listBccAddress.add(bccAddress.toString());
                    }
                }
                strMessageSubject = message.getSubject() != null ? message.getSubject() : "Sorry, no subject has been found.";
                Object objMessageBody = message.getContent();
                if (objMessageBody instanceof Multipart) {
                    // getParent returns the Part that contains this Multipart, and that Part is
                    // what getText receives.
                    Multipart multipart = (Multipart) message.getContent();
                    Part part = multipart.getParent();
                    objMessageBody = GetMultipartBodyContent.getText(part);
                    strMessageBodyContent = GenericFunction.getMessageBody(objMessageBody);
                } else {
                    strMessageBodyContent = GenericFunction.getMessageBody(objMessageBody);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeConnection();
        return new EmailInfoModel(strFromAddress, listToAddress, listCcAddress, listBccAddress, strMessageSubject, strMessageBodyContent);
    }

    /**
     * Collects like readEmailByDate, restricted to messages whose first From address text contains
     * fromAddress and whose subject contains subject, both case-sensitive substring tests. For
     * example, fromAddress "news" matches any sender text containing news. Several matches again
     * leave the last one's sender, subject and body, with recipients from all of them.
     */
    public static EmailInfoModel readEmailByDateFromAndSubject(@Nullable String propertyFileName, @Nullable String keyName, String username, String password, @Nullable String dateAsString, String fromAddress, String subject) {
        String strFromAddress = null;
        List<String> listToAddress = new ArrayList<>();
        List<String> listCcAddress = new ArrayList<>();
        List<String> listBccAddress = new ArrayList<>();
        String strMessageSubject = null;
        String strMessageBodyContent = null;

        try {
            boolean isEmailFound = false;
            for (Message message : getUnseenMailsByDate(propertyFileName, keyName, username, password, dateAsString)) {
                if (message.getFrom() != null && message.getFrom()[0].toString().contains(fromAddress) && message.getSubject() != null && message.getSubject().contains(subject)) {
                    strFromAddress = message.getFrom() != null ? message.getFrom()[0].toString() : "has no form email address.";
                    Address[] recipientToAddresses = message.getRecipients(Message.RecipientType.TO);
                    if (recipientToAddresses != null) {
                        for (Address toAddress : recipientToAddresses) {
                            listToAddress.add(toAddress.toString());
                        }
                    }
                    Address[] recipientCcAddresses = message.getRecipients(Message.RecipientType.CC);
                    if (recipientCcAddresses != null) {
                        for (Address ccAddress : recipientCcAddresses) {
                            listCcAddress.add(ccAddress.toString());
                        }
                    }
                    Address[] recipientBccAddresses = message.getRecipients(Message.RecipientType.BCC);
                    if (recipientBccAddresses != null) {
                        for (Address bccAddress : recipientBccAddresses) {
                            listBccAddress.add(bccAddress.toString());
                        }
                    }
                    strMessageSubject = message.getSubject() != null ? message.getSubject() : "Sorry, no subject has been found.";
                    // A null content becomes the empty string, so getMessageBody, which calls
                    // toString on it, gets a non-null object.
                    Object objMessageBody = Objects.nonNull(message.getContent()) ? message.getContent() : "";
                    if (objMessageBody instanceof Multipart) {
                        Multipart multipart = (Multipart) message.getContent();
                        Part part = multipart.getParent();
                        objMessageBody = GetMultipartBodyContent.getText(part);
                    }
                    strMessageBodyContent = GenericFunction.getMessageBody(objMessageBody);
                    isEmailFound = true;
                }
            }
            // Uses the folder and date left by getUnseenMailsByDate.
            if (!isEmailFound) {
                System.out.println("No unseen message has been found in folder \"" + folder.getName().toUpperCase() + "\" "
                        + "on given date \"" + date + "\" having from address as \"" + fromAddress.toUpperCase() + "\" and subject as \"" + subject.toUpperCase() + "\".");
            }
        } catch (MessagingException | IOException e) {
            e.printStackTrace();
        }
        closeConnection();
        return new EmailInfoModel(strFromAddress, listToAddress, listCcAddress, listBccAddress, strMessageSubject, strMessageBodyContent);
    }

    /**
     * Closes the folder with close(false), which does not expunge deleted messages, then closes
     * the store. Errors are printed, including a null store, which throws inside the try. It runs
     * after every reader, even when the search failed.
     */
    private static void closeConnection() {
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(false);
            }
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
