/*
 * Reads crawled page XML from every file in every subfolder of data/content_crawled and writes one
 * domain-to-domain edge per outgoing link to forwardlinks.txt. Each line of a file is parsed as
 * its own XML document, and each child of its root is handled as a page. A page's uri attribute
 * gives the source domain, and its child whose name is "links" supplies the targets. One writer is
 * shared by all files and flushed after each file. A parse or read error is logged and ends only
 * the file it occurred in.
 */
package de.evmetra.collector.converter;

import de.evmetra.lang.UrlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ContentXML2DomainGraphConverter {

    private static final Logger logger = Logger.getLogger(ContentXML2DomainGraphConverter.class);

    public static void main(String[] args) throws IOException {
        File dataContentCrawled = new File("data/content_crawled");

        File forwardLinks = new File("forwardlinks.txt");
        BufferedWriter bw = new BufferedWriter(new FileWriter(forwardLinks));

        File[] domainDataFolderArray = dataContentCrawled.listFiles();
        for(File domainDataFolder : domainDataFolderArray)
        {
            // Each entry of data/content_crawled is treated as a per-domain folder, and its files
            // are read one after another.
            File[] contentXMLArray = domainDataFolder.listFiles();
            for(File contentXML : contentXMLArray)
            {
                System.out.println("contentXML.getAbsolutePath() = " + contentXML.getAbsolutePath());
                // A non-validating builder, reused for every line of the current file.
                SAXBuilder builder = new SAXBuilder(false);

                try (FileReader fr = new FileReader(contentXML);
                     BufferedReader br = new BufferedReader(fr)) {

                    String line = null;
                    // every line is parsed as a separate xml document
                    while ((line = br.readLine()) != null)
                    {
                        StringReader sr = new StringReader(line);

                        Document rootDocument = builder.build(sr);
                        Element rootElement = rootDocument.getRootElement();

                        @SuppressWarnings("unchecked")
                        List<Element> pageListe = rootElement.getContent();

                        for(Element page : pageListe)
                        {
                            // The uri attribute of the page gives the source domain for every link
                            // listed under it.
                            Attribute attributeURI = page.getAttribute("uri");
                            String url = attributeURI.getValue();
                            String fromDomain = UrlUtils.extractDomain(url);

                            @SuppressWarnings("unchecked")
                            List<Element> pageContentListe = page.getContent();

                            for(Element pageContentElement  : pageContentListe)
                            {
                                Attribute attributeName = pageContentElement.getAttribute("name");
                                // Lowercased, so "Links" or "LINKS" match as well.
                                String attributeNameValue = attributeName.getValue().toLowerCase();
                                if(attributeNameValue.equals("links"))
                                {
                                    String value = pageContentElement.getAttribute("value").getValue();
                                    String[] links = value.split("link:");
                                    for(String link : links)
                                    {
                                        // Trimmed first, so a leading space does not hide a mailto
                                        // piece.
                                        if(!link.trim().startsWith("mailto:")) // links to eMail-Adress will not added
                                        {
                                            // Removes the " -#-#-#- " separator, with its spaces,
                                            // before the domain is extracted.
                                            String toDomain = UrlUtils.extractDomain(link.replace(" -#-#-#- ", ""));
                                            if(!fromDomain.equals(toDomain) && !toDomain.isEmpty()) // self-loops are not desired
                                            {
                                                String newLine = toDomain + " ; " + fromDomain + " \n";
                                                bw.write(newLine);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JDOMException | IOException e) {
                    // Logs the error and skips the rest of this file, including lines after the
                    // bad one; the loop then moves on to the next file.
                    logger.error(e);
                }

                // Pushes the edges written so far to disk after each file.
                bw.flush();
            }
        }
        bw.flush();
        bw.close();

    }
}
