/*
 * Runs Pop3Collector.getMail against an in-memory GreenMail POP3 server holding four delivered
 * mails, then checks the text file and the attachment files written for each mail under data/mail.
 * The mails cover plain text, ISO-8859-1 HTML, a PNG attachment and an attachment whose file name
 * climbs out of its folder. Their folder numbers 0 to 3 follow delivery order.
 */
package de.evmetra.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;

public class Pop3CollectorTest {

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.POP3);

    /**
     * Shared header lines; each mail appends its subject and then its own headers and body.
     */
    private static final String HEAD = "From: Anna <anna@example.de>\r\nTo: mail.user@localhost\r\nSubject: ";

    /**
     * Reads the stored text file of mail n, data/mail/n/mail_nr_n.txt, as one list entry per line.
     */
    private static List<String> lines(int n) throws Exception {
        return Files.readAllLines(new File("data/mail/" + n + "/mail_nr_" + n + ".txt").toPath());
    }

    /**
     * Builds one base64 body part under the boundary g; the caller closes the multipart with
     * --g--.
     */
    private static String attachment(String type, String name, String base64) {
        return "--g\r\nContent-Type: " + type + "\r\nContent-Disposition: attachment; filename=\"" + name
                + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\n" + base64 + "\r\n";
    }

    @Test
    public void storesEveryMailWithHeadersTextAndAttachments() throws Exception {
        // Clears earlier runs so the numbered folders hold only this run's mails.
        FileUtils.deleteDirectory(new File("data/mail"));
        GreenMailUser user = greenMail.setUser("mail.user@localhost", "mail.user", "CHANGE_ME");
        String multipart = "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"g\"\r\n\r\n"
                + "--g\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nAnbei das Bild.\r\n";
        String[] mails = {
                HEAD + "Text\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nZeile 1\r\nZeile 2\r\n",
                HEAD + "Html\r\nContent-Type: text/html; charset=ISO-8859-1\r\n\r\n<html><body><h1>Neu</h1>\r\n<p>M&uuml;ller &amp; S&ouml;hne</p></body></html>\r\n",
                HEAD + "Bild\r\n" + multipart + attachment("image/png", "logo.png", "UE5HIQ==") + "--g--\r\n",
                HEAD + "Pfad\r\n" + multipart + attachment("application/octet-stream", "../../boese.txt", "Qk9FU0U=") + "--g--\r\n"};
        for (String mail : mails) {
            user.deliver(GreenMailUtil.newMimeMessage(mail));
        }
        Properties props = new Properties();
        props.setProperty("mail.pop3.host", "127.0.0.1");
        props.setProperty("mail.pop3.port", String.valueOf(ServerSetupTest.POP3.getPort()));
        props.setProperty("mail.pop3.user", "mail.user");
        props.setProperty("mail.pop3.password", "CHANGE_ME");
        props.setProperty("mail.pop3.auth", "true");

        Pop3Collector.getMail(props);

        List<String> plain = lines(0);
        // The first four lines come in this order, and the sender appears as its address alone,
        // without the display name.
        assertEquals(List.of("from: anna@example.de", "reply_to: anna@example.de", "send_to: mail.user@localhost", "subject: Text"), plain.subList(0, 4));
        assertTrue(plain.containsAll(List.of("base_type: text/plain", "primary_type: text", "sub_type: plain")));
        assertEquals(List.of("txt_line: Zeile 1", "txt_line: Zeile 2"), plain.subList(plain.size() - 2, plain.size()));
        List<String> html = lines(1);
        // HTML tags are dropped and entities such as &uuml; and &amp; are decoded into plain text
        // lines.
        assertEquals(List.of("txt_line: Neu", "txt_line: Müller & Söhne"), html.subList(html.size() - 2, html.size()));
        List<String> image = lines(2);
        assertEquals(List.of("attachment: logo.png", "txt_line: Anbei das Bild."), image.subList(image.size() - 2, image.size()));
        assertEquals("PNG!", Files.readString(new File("data/mail/2/attachments/logo.png").toPath()));
        // The recorded name keeps its ../ parts. The file itself is saved under its last name
        // element inside the mail's attachments folder, and nothing is written to data itself.
        assertTrue(lines(3).contains("attachment: ../../boese.txt"));
        assertEquals("BOESE", Files.readString(new File("data/mail/3/attachments/boese.txt").toPath()));
        assertFalse(new File("data/boese.txt").exists());
    }
}
