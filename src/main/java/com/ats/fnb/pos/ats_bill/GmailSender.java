/*
 * Builds one JavaMail session when constructed, using the SMTP host and port with authentication
 * switched on. The sender itself is registered as that session's authenticator, so the stored user
 * and password are handed over whenever the transport logs in. sendMail builds a MIME message on
 * that session and sends it. Because sendMail is synchronized, calls on one sender run one at a
 * time.
 */
package com.ats.fnb.pos.ats_bill;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends an HTML mail over authenticated SMTP. The server comes from the system properties
 * "mail.smtp.host" and "mail.smtp.port" (default smtp.gmail.com:465); SSL is used on port 465 only.
 */
public class GmailSender extends javax.mail.Authenticator {
    private String user;
    private String password;
    private Session session;

    public GmailSender(String user, String password) {
        this.user = user;
        this.password = password;

        String host = System.getProperty("mail.smtp.host", "smtp.gmail.com");
        String port = System.getProperty("mail.smtp.port", "465");
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", port);
        props.setProperty("mail.smtp.auth", "true");
        // The port is matched as an exact string, so any other value, such as "587", leaves SSL
        // off as far as these properties go.
        if (port.equals("465")) {
            props.setProperty("mail.smtp.ssl.enable", "true");
        }
        // getInstance makes a new session rather than the shared default, so each sender's own
        // credentials are the ones asked for.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients may be one address or a comma-separated list.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // A malformed address throws AddressException, which is a MessagingException, before
        // anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        // The "html" subtype sends the body as text/html in UTF-8.
        message.setText(body, "UTF-8", "html");
        Transport.send(message);
    }
}
