/*
 * Downloads each message of a POP3 inbox and writes it to its own text file, saving attachment and
 * image parts in a per-message attachment directory. main fills the connection properties, getMail
 * opens the session and store, and storeMailLocal walks the messages in index order, writing
 * header lines and then the lines printContent returns. printContent picks the text by MIME type,
 * turns HTML into plain lines, and saves attachment parts through attachmentFileFor. It records
 * their names in the static attachments list, which storeMailLocal clears before and reads after
 * each message. Because that list is static and shared, one message must be fully processed before
 * the next starts.
 */
package de.evmetra.collector;

import de.evmetra.lang.fs.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class Pop3Collector {
    private static final Logger logger = Logger.getLogger(Pop3Collector.class);

    /**
     * This class handles the Single/Multipart, Related, Alternative, Attachement, Plain and HTML mails.
     * It retrieves all mails from the INBOX and processes them.
     * Every mail will create a separate file.
     */

    private static final String user = "mail.user";
    /**
     * Passed by main as the mail.pop3.password property, which the session's authenticator reads
     * back.
     */
    private static final String pass = "CHANGE_ME";
    /**
     * Default host, used only when the mail.pop3.host system property is unset.
     */
    private static final String MAIL_HOST = "pop3.web.de";

    /**
     * These type names are matched with contains, not equality, so a subtype such as x-plain also
     * counts as plain; body part types are lowercased before matching, the top-level message type
     * is matched as parsed.
     */
    private final static String PLAIN = "plain";
    private final static String HTML = "html";
    private final static String IMAGE = "image";
    private final static String MULTIPART = "multipart";
    private final static String RELATED = "related";
    private final static String ALTERNATIVE = "alternative";
    private final static String TEXT = "text";
    private final static String UTF_8 = "UTF-8";

    /**
     * Each PFX_ constant starts one output line. A file holds the from, reply_to, send_to, send_cc
     * and send_bcc lines, then the subject, send_date and three type lines, then one attachment
     * line per saved part, and last one txt_line per text line.
     */
    private static final String CHARSET = "charset";
    private static final String PFX_TXT_LINE = "txt_line: ";
    private static final String PFX_FROM = "from: ";
    private static final String PFX_REPLY_TO = "reply_to: ";
    private static final String PFX_SEND_TO = "send_to: ";
    private static final String PFX_SEND_CC = "send_cc: ";
    private static final String PFX_SEND_BCC = "send_bcc: ";
    private static final String PFX_SUBJECT = "subject: ";
    private static final String PFX_SEND_DATE = "send_date: ";
    private static final String PFX_BASE_TYPE = "base_type: ";
    private static final String PFX_PRIMARY_TYPE = "primary_type: ";
    private static final String PFX_SUB_TYPE = "sub_type: ";
    private static final String PFX_ATTACH = "attachment: ";
    private static final String INBOX = "INBOX";
    private static final String POP3 = "pop3";
    /**
     * Filled by printContent with the names of saved parts and read by storeMailLocal right after;
     * it is cleared at the start of each message, so it only holds names for the message in
     * progress.
     */
    private static final List<String> attachments = new ArrayList<String>();

    /**
     * Connects with the given properties and hands the inbox to storeMailLocal. Afterwards it
     * closes the folder, if it was opened, and the store, even when processing throws;
     * close(false) closes without expunging, so no message is removed.
     */
    public static void getMail(Properties props) throws Exception {
        /**
         * Java Mail Properties zum verarbeiten der Mails - ab jetz alles nur noch Mail speziefisch ;-)
         */

        // Start a new Mail Session
        Session session = Session.getInstance(props, new Authenticator() {
            // Called by JavaMail when the store needs credentials; it reads them from the same
            // properties object, so mail.pop3.user and mail.pop3.password must be set before
            // getMail runs.
            protected PasswordAuthentication getPasswordAuthentication() {

                return new PasswordAuthentication(props.getProperty("mail.pop3.user"), props
                        .getProperty("mail.pop3.password"));
            }
        });

        // That we might see the communication in the Debug-Mode
        session.setDebug(false);

        // If connecting fails, the exception leaves the method before the try, so the finally
        // block with its close calls does not run.
        Store store = session.getStore(POP3);
        store.connect();

        // Open default Folder of POP3, Shared is not supportet.
        Folder folder = store.getFolder(INBOX);
        try {
            storeMailLocal(folder);
        } finally {
            if (folder.isOpen()) {
                folder.close(false);
            }
            store.close();
        }

    }

    /**
     * Opens the folder itself, in read-write mode so flags can be changed; getMail relies on
     * isOpen afterwards to decide whether to close it.
     */
    private static void storeMailLocal(final Folder folder) throws MessagingException, IOException {
        folder.open(Folder.READ_WRITE);

        final Message[] message = folder.getMessages();
        for (int i = 0; i < message.length; i++) {
            /**
             * clear always the list of Attachments
             */
            attachments.clear();

            // Output paths depend only on the message index, so the first message goes to
            // mail_nr_0.txt and a later run writes the same names again.
            final File path = FileUtils.createMailPathFor(i);
            final File outputFile = new File(path + "/" + "mail_nr_" + i + ".txt");
            if (!path.exists()) {
                path.mkdirs();
            }
            // FileWriter truncates an existing file, so an earlier file for this index is
            // replaced, not appended to.
            final PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));

            final Message m = message[i];

            /**
             * print all relevant header informations...
             */
            Address[] addresses = m.getFrom();
            // printAddresses writes nothing for a null array, so a mail without Reply-To, CC or
            // BCC simply has no such lines.
            printAddresses(addresses, out, PFX_FROM);

            addresses = m.getReplyTo();
            printAddresses(addresses, out, PFX_REPLY_TO);

            addresses = m.getRecipients(Message.RecipientType.TO);
            printAddresses(addresses, out, PFX_SEND_TO);

            addresses = m.getRecipients(Message.RecipientType.CC);
            printAddresses(addresses, out, PFX_SEND_CC);

            addresses = m.getRecipients(Message.RecipientType.BCC);
            printAddresses(addresses, out, PFX_SEND_BCC);

            // A missing subject or send date is written as the text null through string
            // concatenation.
            out.write(PFX_SUBJECT + m.getSubject() + '\n');
            out.write(PFX_SEND_DATE + m.getSentDate() + '\n');
            // A malformed Content-Type header makes this constructor throw ParseException, which
            // leaves the loop and stops processing of all later messages.
            final ContentType type = new ContentType(m.getContentType());
            out.write(PFX_BASE_TYPE + type.getBaseType() + '\n');
            out.write(PFX_PRIMARY_TYPE + type.getPrimaryType() + '\n');
            out.write(PFX_SUB_TYPE + type.getSubType() + '\n');

            // printContent must run before the attachment loop because it is what fills the shared
            // attachments list for this message; attachment lines therefore come before the text
            // lines in the file.
            final List<String> txt = printContent(m, i);
            for (String attachment : attachments) {
                out.write(PFX_ATTACH + attachment + '\n');
            }
            for (String line : txt) {
                out.write(PFX_TXT_LINE + line + '\n');
            }
            out.flush();
            out.close();

            // Both this call and the setFlags call below pass false for SEEN, which clears that
            // flag for this message rather than setting it.
            m.setFlag(Flags.Flag.SEEN, false);

            final Message[] msgArray = new Message[1];
            msgArray[0] = m;

            folder.setFlags(msgArray, new Flags(Flags.Flag.SEEN), false);

        }

    }

    /**
     * Writes one prefixed line per address, reducing a form like Name <box@host> to box@host by
     * taking the text between the first < and the first >. An address with only one of the two
     * brackets is written unchanged and logged as a warning.
     */
    private static void printAddresses(Address[] addresses, PrintWriter out, String prefix) {
        if (addresses != null) {
            for (Address address : addresses) {
                String adresse = address.toString();

                if (adresse.contains("<") && adresse.contains(">")) {
                    logger.debug("Extrahiere EMailadresse : " + adresse);
                    adresse = adresse.substring(adresse.indexOf("<") + 1, adresse.indexOf(">"));
                    logger.debug("extrahierte EMailadresse : " + adresse);

                } else {
                    if (adresse.contains("<") || adresse.contains(">")) {
                        logger.warn("EMailAdresse scheint nicht ok zu sein : " + adresse);
                    } else {
                        logger.debug("EMailadresse OK : " + adresse);
                    }
                }
                out.write(prefix + adresse + '\n');
            }
        }
    }

    /**
     * Returns the text lines of one message and saves its attachment parts under the directory for
     * msgNr. A text/plain or text/html message is read whole. For multipart mail, each body part
     * without a disposition is read as text, saved as an image, or unpacked if it is
     * multipart/alternative, while each part with a disposition is saved as a file. Each text part
     * found replaces text, so the lines returned are those of the last text-bearing part.
     */
    private static List<String> printContent(final Message m, final int msgNr) throws MessagingException,
            IOException {

        final ContentType type = new ContentType(m.getContentType());
        final String primaryType = type.getPrimaryType();
        final String subType = type.getSubType();
        List<String> text = new ArrayList<String>();
        if (primaryType.contains(TEXT)) {
            if (subType.contains(PLAIN)) {
                final Charset charset = convertContentType2Charset(m.getContentType());
                text = readTextContent(m.getInputStream(), charset);

            } else if (subType.contains(HTML)) {
                final Charset charset = convertContentType2Charset(m.getContentType());
                text = readTextContent(m.getInputStream(), charset);
                // The list read above is rewritten in place into tag-free lines, which is why no
                // result is assigned here.
                convert2TxtLines(text, charset);
            } else {
                logger.warn("Sollte nie vorkommen...: " + type);
            }
        } else {
            if (primaryType.contains("xxx")) {

            } else {
                if (m.isMimeType("multipart/*")) {
                    // Only the first level of body parts is walked; a nested multipart is opened
                    // only for the alternative subtype further down.
                    final Multipart mp = (Multipart) m.getContent();

                    for (int j = 0; j < mp.getCount(); j++) {
                        final Part part = mp.getBodyPart(j);

                        // The cast requires every body part of this multipart to be a
                        // MimeBodyPart; another Part implementation throws ClassCastException
                        // here.
                        final MimeBodyPart mimePart = (MimeBodyPart) part;
                        final String disposition = part.getDisposition();
                        // Parts with no Content-Disposition are classified by type; parts that
                        // have one, attachment or inline, go to the else branch and are saved as
                        // files whatever their type.
                        if (disposition == null) {

                            final ContentType contentType = new ContentType(mimePart.getContentType());
                            final String contentPrimaryType = contentType.getPrimaryType().toLowerCase();
                            final String contentSubType = contentType.getSubType().toLowerCase();

                            if (contentSubType.contains(PLAIN)) {

                                logger.debug("MultiPart-Text");
                                InputStream in = mimePart.getInputStream();
                                Charset charset = convertContentType2Charset(mimePart.getContentType());
                                text = readTextContent(in, charset);

                            } else {
                                if (contentSubType.contains(HTML)) {

                                    logger.debug("MultiPart-HTML");
                                    Charset charset = convertContentType2Charset(mimePart.getContentType());
                                    text = readTextContent(mimePart.getInputStream(), charset);
                                    convert2TxtLines(text, charset);

                                } else {
                                    if (contentPrimaryType.contains(IMAGE)) {

                                        logger.debug("Multipart-Image");
                                        final String fileName = mimePart.getFileName();
                                        logger.debug("fileName = " + fileName);


                                        // The attachment directory is created only when a part is
                                        // actually saved, and attachmentFileFor checks the name
                                        // before mkdirs runs.
                                        final File path = FileUtils.createMailAttachmentPathFor(msgNr);
                                        final File outputFile = attachmentFileFor(path, fileName);
                                        if (!path.exists()) {
                                            path.mkdirs();
                                        }
                                        mimePart.saveFile(outputFile);
                                        // The recorded name is the part's raw file name, not the
                                        // reduced name attachmentFileFor wrote to; a part without
                                        // a file name is saved as a file called null and listed as
                                        // null.
                                        attachments.add(fileName);
                                    } else {
                                        if (contentPrimaryType.contains(MULTIPART)) {
                                            if (contentSubType.contains(RELATED)) {

                                                logger.debug("..Related ... ");

                                            } else {
                                                if (contentSubType.contains(ALTERNATIVE)) {

                                                    logger.debug("..alternative");

                                                    // Only the first alternative is read, with its own
                                                    // charset, and it does not pass through the HTML
                                                    // conversion, so an HTML first alternative keeps its
                                                    // tags.
                                                    final MimeMultipart content = (MimeMultipart) mimePart.getContent();
                                                    final BodyPart bodyPart = content.getBodyPart(0);
                                                    final InputStream inputStream = bodyPart.getInputStream();
                                                    final Charset charset = convertContentType2Charset(bodyPart.getContentType());
                                                    text = readTextContent(inputStream, charset);
                                                } else {
                                                    if (contentSubType.contains("mixed")) {

                                                    } else {

                                                        logger.warn("Irgendein SubType... " + contentSubType);
                                                        logger.warn("BodyPart.ContentType s = " + part.getContentType());
                                                    }
                                                }
                                            }
                                        } else {
                                            logger.warn("MimePart ist kein Text " + contentType);
                                            logger.warn("contentPrimaryType = " + contentPrimaryType);
                                            logger.warn("contentSubType = " + contentSubType);
                                        }
                                    }
                                }
                            }

                        } else {
                            logger.debug("disposition != null -> " + disposition);
                            final String fileName = mimePart.getFileName();
                            logger.debug("fileName = " + fileName);

                            // Same steps as for an inline image: check the name, create the
                            // directory, write the part, record its name.
                            final File path = FileUtils.createMailAttachmentPathFor(msgNr);
                            final File outputFile = attachmentFileFor(path, fileName);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            mimePart.saveFile(outputFile);
                            attachments.add(fileName);

                        }
                    }
                } else {
                    System.out.println("Mail ist weder Text noch Multipart..");
                }
            }
        }
        // A text subtype other than plain or html, a non-multipart non-text mail, or a multipart
        // with no text part yields an empty list.
        return text;
    }

    /**
     * Convert a HTML text stream with the given charset into a TextLines.
     *
     * @param text    the given text as a List
     * @param charset charset is not needed her till yet....
     */
    private static void convert2TxtLines(final List<String> text, Charset charset) {

        // Joins the lines with newlines, runs html2txt on the whole text, and replaces the list
        // contents with the result split again at newlines; <p>Fish &amp; chips</p> becomes Fish &
        // chips. Tags spanning several lines are removed too, because the regex runs on the joined
        // text.
        String txt = "";
        for (final String s : text) {
            txt = txt + s + '\n';
        }

        text.clear();
        // String.split drops trailing empty strings, so blank lines at the end of the converted
        // text are lost.
        text.addAll(Arrays.asList(html2txt(txt, charset).split("\n")));
    }

    /**
     * Drops the tags and decodes the entities; the line breaks stay.
     */
    private static String html2txt(String text, Charset charset) {
        // The pattern removes each run from < to the next >, so a<b>c</b> becomes ac, while a <
        // with no later > stays. Entities are decoded only after tags are gone, so &lt;b&gt; ends
        // up as the literal text <b>.
        return StringEscapeUtils.unescapeHtml(text.replaceAll("<[^>]*>", ""));
    }

    /**
     * Keeps only the last path element of the given name, so dir/x.png becomes x.png and a null
     * name becomes a file called null. It then compares canonical paths and throws IOException
     * unless the target lies inside path: .. resolves to the parent and . to path itself, neither
     * starts with path plus a separator, so both are rejected, as is an empty name.
     */
    private static File attachmentFileFor(final File path, final String fileName) throws IOException {
        final String name = new File(String.valueOf(fileName)).getName();
        final File outputFile = new File(path, name);
        final String base = path.getCanonicalPath();
        final String target = outputFile.getCanonicalPath();
        if (name.isEmpty() || !target.startsWith(base + File.separator)) {
            throw new IOException("Invalid attachment file name: " + fileName);
        }
        return outputFile;
    }

    /**
     * Reads the stream to its end, one list entry per line without the line terminator, decoding
     * with the given charset.
     */
    private static List<String> readTextContent(final InputStream inputStream, final Charset charset)
            throws IOException {
        final List<String> text = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, charset));
        String line;
        while ((line = in.readLine()) != null) {
            text.add(line);
        }
        return text;
    }

    /**
     * Returns the charset named by the charset parameter, or UTF-8 when it is missing or empty:
     * text/plain; charset=ISO-8859-1 gives ISO-8859-1, text/html gives UTF-8. An unknown or
     * illegal name makes Charset.forName throw an unchecked exception.
     */
    private static Charset convertContentType2Charset(final String contentType) throws ParseException {
        final ContentType type = new ContentType(contentType);

        final String parameter = type.getParameter(CHARSET);
        final Charset charset;
        if (parameter == null || parameter.length() == 0) {
            charset = Charset.forName(UTF_8);
        } else {
            charset = Charset.forName(parameter);
        }
        return charset;
    }

    /**
     * Fills the connection properties and runs getMail once. Host and port can be overridden
     * through system properties of the same names, otherwise port 995 is used, and the socket
     * factory setting makes JavaMail connect over SSL.
     */
    public static void main(String[] args) throws Exception {
        /**
         * Java Mail Properties zum öffnen des POP3-Servers und eMails abzuholen.
         */
        final Properties props = new Properties();

        props.setProperty("mail.pop3.host", System.getProperty("mail.pop3.host", MAIL_HOST));
        props.setProperty("mail.pop3.user", user);
        props.setProperty("mail.pop3.password", pass);
        props.setProperty("mail.pop3.port", System.getProperty("mail.pop3.port", "995"));
        props.setProperty("mail.pop3.auth", "true");
        props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

        getMail(props);

    }

}
