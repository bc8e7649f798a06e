package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail over SMTP with JavaMail, logging in with the given user and password when the
 * server asks for it. The body is sent as HTML. The SMTP server comes from JavaMail's settings
 * mail.smtp.host and mail.smtp.port in the system properties; when they are unset JavaMail uses
 * localhost and port 25.
 */
public class Mailer extends Authenticator {

	public String[] to;

	public String from;

	public String subject;

	public String body;

	private String user;

	private String password;

	public Mailer(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void send() throws MessagingException {
		send(null);
	}

	/**
	 * Sends the mail with the file at the given path attached.
	 */
	public void sendAttachment(String path) throws MessagingException {
		send(path);
	}

	private void send(String attachmentPath) throws MessagingException {
		Properties props = new Properties(System.getProperties());
		props.setProperty("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, this);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		InternetAddress[] recipients = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			recipients[i] = new InternetAddress(to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body, "UTF-8", "html");
		multipart.addBodyPart(text);
		if (attachmentPath != null) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.setDataHandler(new DataHandler(new FileDataSource(attachmentPath)));
			attachment.setFileName(new File(attachmentPath).getName());
			multipart.addBodyPart(attachment);
		}
		message.setContent(multipart);

		Transport.send(message);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
