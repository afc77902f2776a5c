package org.brabelor.emailread;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Test helper: GreenMail stands in for the IMAP server on loopback, with one user whose Inbox the
 * tests and the example fill.
 */
public final class GreenMailSetup {

    public static final String SETTINGS_FILE = "target/imap.properties";
    public static final String KEY = "LOCAL";
    public static final String USER = "reader";
    public static final String PASSWORD = "secret";

    private GreenMailSetup() {

    }

    /**
     * Trusts GreenMail's self-signed certificate, points the settings file's LOCAL key at it and
     * starts it.
     */
    public static GreenMail start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = GreenMail.class.getClassLoader().getResourceAsStream("greenmail.p12")) {
            keyStore.load(inputStream, "changeit".toCharArray());
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        SSLContext.setDefault(sslContext);
        Files.createDirectories(Paths.get("target"));
        Files.writeString(Paths.get(SETTINGS_FILE), KEY + "=127.0.0.1," + ServerSetupTest.IMAPS.getPort() + "\n");
        GreenMail greenMail = new GreenMail(ServerSetupTest.IMAPS);
        greenMail.start();
        greenMail.setUser(USER + "@localhost", USER, PASSWORD);
        return greenMail;
    }

    public static MailFolder inbox(GreenMail greenMail) throws Exception {
        return greenMail.getManagers().getImapHostManager().getInbox(greenMail.getManagers().getUserManager().getUser(USER));
    }

    /**
     * GreenMail matches a day's search only for messages received at that day's local midnight.
     */
    public static void deliver(GreenMail greenMail, MimeMessage message, LocalDate day) throws Exception {
        inbox(greenMail).appendMessage(message, new Flags(), java.sql.Date.valueOf(day));
    }

    /**
     * A message to the user; content is a String with its type, or a Multipart.
     */
    public static MimeMessage message(String from, String subject, Object content, String type) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, USER + "@localhost");
        message.setSubject(subject);
        message.setContent(content, type);
        message.saveChanges();
        return message;
    }
}
