/*
 * Periodically sweeps the shared array of crawler threads, writing out each crawler's collected
 * pages and retiring crawlers that have finished. While holding the array semaphore it visits
 * every non-null slot. Under that crawler's own semaphore it either writes and clears the
 * crawler's result map, or, when the map is empty and the thread has terminated, moves its
 * data/content directory into data/content_crawled and nulls the slot. Pages become batches of XML
 * documents in a timestamped content file, and links to other domains are inserted into the
 * database along the way. Both semaphores are released before the thread sleeps between sweeps.
 */
package de.evmetra.collector.webcrawler.servicethreads;

import de.evmetra.collector.webcrawler.EvmeTraWebCrawler;
import de.evmetra.collector.webcrawler.crawlerthreads.HttpCrawlerThread;
import de.evmetra.collector.webcrawler.persistence.jdbc.tasks.DomainInsertTX;
import de.evmetra.lang.UrlUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ResultWriterThread extends Thread {

    private static final Logger logger = Logger
	    .getLogger(ResultWriterThread.class);

    /**
     * SimpleDateFormat is not thread-safe; these instances are private and used only from this
     * thread's own methods.
     */
    private final SimpleDateFormat formatDay = new SimpleDateFormat(
	    "yyyy-MM-dd", Locale.GERMANY);
    private final SimpleDateFormat formatDayHour = new SimpleDateFormat(
	    "yyyy-MM-dd-HH", Locale.GERMANY);
    private final SimpleDateFormat formatDayHourMinuteSec = new SimpleDateFormat(
	    "yyyy-MM-dd-HH-mm-ss", Locale.GERMANY);

    private Semaphore threadArraySemaphore; // Data Sync
    private File baseDir;

    /**
     * Decides both the stream type in createOutputStream and the file suffix in createContentFile,
     * so the .txt or .txt.bz2 name matches the bytes written.
     */
    private static boolean COMPRESS_OUTPUT = false;

    /**
     * Shared crawler slots; setting a slot to null here is what marks it free.
     */
    private HttpCrawlerThread[] threadArray;

    public ResultWriterThread(final Semaphore threadArraySemaphore,
	    final HttpCrawlerThread[] threadArray, final File baseDir) {
	this.threadArraySemaphore = threadArraySemaphore;
	this.threadArray = threadArray;
	this.baseDir = baseDir;
	setName("ResultWriterThread");

    }

    @Override
    public void run() {
	// The loop ends once the interrupt flag is set; the catch below sets it again after an
	// interrupted wait.
	while (!isInterrupted()) {
	    // true while this pass holds the array semaphore, so that only a held permit is released
	    boolean holdsArray = false;
	    try {
		// Held for the whole sweep, so other holders of this semaphore cannot change the slots
		// while they are read and nulled.
		threadArraySemaphore.acquire();
		holdsArray = true;

		for (int i = 0; i < threadArray.length; i++) {

		    HttpCrawlerThread httpCrawlerThread = threadArray[i];

		    if (httpCrawlerThread != null) {
			Semaphore semaphore = httpCrawlerThread.getSema();
			// The crawler's own semaphore guards its result map while it is read and cleared; the
			// finally below releases it even when writing fails.
			semaphore.acquire(); // Data Sync
			try {
			    Map<String, Map<String, String>> resultMap = httpCrawlerThread
				    .getResultMap();
			    // An empty map means either the domain is finished or no new pages arrived since
			    // the last sweep; the thread state decides which.
			    if (resultMap.isEmpty()) {
				// HttpCrawler mit GET Ergebnissen leer-->
				// Domain nun fertig, oder Thread rennt noch
				Thread.State state = httpCrawlerThread
					.getState();

				// Only a terminated crawler is retired; a running one keeps its slot and is
				// checked again on the next sweep.
				if (state == Thread.State.TERMINATED) {

				    File dataVerzeichnis = new File(
					    "data/content", httpCrawlerThread
						    .getDomain());
				    // Without data/content/<domain> the error is logged and the slot is not
				    // cleared, so the same crawler is examined again on every sweep.
				    if (dataVerzeichnis.exists()) {
					File targetDir = new File(
						"data/content_crawled",
						httpCrawlerThread
							.getDomain());
					// If data/content_crawled/<domain> already exists, the files are moved into it
					// one by one and the emptied source directory is deleted; otherwise the whole
					// directory is renamed in one step.
					if (targetDir.exists()) {
					    File[] contentFiles = dataVerzeichnis
						    .listFiles();
					    for (File contentFile : contentFiles) {
						contentFile
							.renameTo(new File(
								targetDir,
								contentFile
									.getName()));
					    }
					    dataVerzeichnis.delete();
					} else {
					    dataVerzeichnis
						    .renameTo(targetDir);
					}
					// A SeedDistributorThread working on this array starts a new crawler only in a
					// null slot, so this assignment frees the slot for reuse.
					threadArray[i] = null;
				    } else {
					logger.error("dataverz existiert nicht obwohl es einen HttpCrawlerThread gab.."
						+ httpCrawlerThread
							.getDomain());
				    }
				} else {
				    if (logger.isDebugEnabled()) {
					logger.debug("HttpCrawlerThread rennt noch... "
						+ httpCrawlerThread
							.getDomain());
				    }
				}
			    } else {

				String domainName = httpCrawlerThread
					.getDomain();

				// Each sweep that finds results creates a new file, so one file holds one
				// crawler's results from one sweep.
				File contentFile = createContentFile(domainName);

				// RAW Text File
				OutputStream outputStream = createOutputStream(contentFile);

				XMLOutputter outputter = new XMLOutputter();

				// XML Content
				Element rootElement = createRootElement();

				// Entries are split over several root elements in the same file: once the counter
				// passes MAX_ENTRIES the current root is written and a fresh root begins with the
				// current entry.
				int entryCounter = 0;
				final int MAX_ENTRIES = 10;
				for (Map.Entry<String, Map<String, String>> resultEntry : resultMap
					.entrySet()) {

				    String url = resultEntry.getKey();
				    Map<String, String> valueMap = resultEntry
					    .getValue();

				    // Links zu anderen Domains in die db
				    // aufnehmen
				    extractLinks2External(domainName, valueMap);

				    // schreibe nur eine bestimmte Anzahl in
				    // jedes XML-Dokument
				    if (entryCounter <= MAX_ENTRIES) {

					// XML Content
					createWebDocument(rootElement, url,
						valueMap);

					entryCounter++;

				    } else {

					// The newline after each written root makes the file read as consecutive XML
					// documents rather than one document.
					outputter
						.output(rootElement, outputStream);
					outputStream.write('\n');

					rootElement = createRootElement();
					createWebDocument(rootElement, url,
						valueMap);
					entryCounter = 0;
				    }
				}

				// The map was non-empty, so this last root holds at least one document; it is
				// written before the stream is flushed and closed.
				outputter.output(rootElement, outputStream);

				outputStream.flush();
				outputStream.close();

				// Clearing while the crawler's semaphore is still held keeps the next sweep from
				// writing the same entries again.
				resultMap.clear();

			    }

			} catch (IOException e) {
			    logger.error("Konnte Content File nicht anlegen - "
				    + e);
			} finally {
			    semaphore.release();
			}

		    }
		}

		// holdsArray is cleared before the release so the finally block does not release a second
		// permit; other threads can use the array during the sleep.
		holdsArray = false;
		threadArraySemaphore.release();
		sleep(EvmeTraWebCrawler.SLEEP_INTERVAL_RESULT_WRITER_THREAD);

	    } catch (InterruptedException ie) {
		logger.error("SeedDistributorThread.run " + ie);
		// The exception clears the interrupt flag; setting it again makes the while condition end
		// the loop.
		interrupt();
	    } finally {
		if (holdsArray) {
		    threadArraySemaphore.release();
		}
	    }
	}
    }

    /**
     * Returns either a bzip2 stream or a plain buffered file stream; closing the returned stream
     * also closes the underlying file.
     */
    private OutputStream createOutputStream(final File contentFile)
	    throws IOException {
	OutputStream stream;
	if (COMPRESS_OUTPUT) {
	    stream = createBzip2FileOS(contentFile);
	} else {
	    stream = createUncompressedFileOS(contentFile);
	}

	return stream;
    }

    /**
     * Ensures data/content/<domain> exists and names a new file in it, shaped
     * Content_File_<yyyy-MM-dd-HH-mm-ss>_<nanoTime>.txt; the nanoTime part keeps two files created
     * in the same second apart. mkdir creates only the last level, so data/content itself must
     * already exist.
     */
    private File createContentFile(final String domainName) {

	File dataVerzeichnis = new File("data/content", domainName);

	if (dataVerzeichnis.exists()) {
	    logger.debug("DataVerzeichnis existiert schon : "
		    + dataVerzeichnis.getAbsolutePath());
	} else {
	    dataVerzeichnis.mkdir();
	}

	String fileNameContent = "";
	if (COMPRESS_OUTPUT) {
	    fileNameContent = "Content_File_"
		    + formatDayHourMinuteSec.format(new Date()) + "_"
		    + System.nanoTime() + ".txt.bz2";
	} else {
	    fileNameContent = "Content_File_"
		    + formatDayHourMinuteSec.format(new Date()) + "_"
		    + System.nanoTime() + ".txt";
	}
	return new File(dataVerzeichnis, fileNameContent);
    }

    /**
     * The timestamp attribute carries only the day, in yyyy-MM-dd form, not the time of the batch.
     */
    private Element createRootElement() {
	Element rootElement = new Element("documents");

	Attribute timeStamp = new Attribute("timestamp", formatDay
		.format(new Date()));

	rootElement.setAttribute(timeStamp);

	return rootElement;
    }

    /**
     * Adds one document element for url, with one doc_element per valueMap entry; an entry whose
     * element cannot be built is logged and left out, so the rest of the page is still written.
     */
    private void createWebDocument(final Element rootElement,
	    final String url, final Map<String, String> valueMap) {
	Element page = new Element("document");
	rootElement.addContent(page);

	Attribute attr_uri = new Attribute("uri", url);

	page.setAttribute(attr_uri);

	for (Map.Entry<String, String> entry : valueMap.entrySet()) {

	    String metaName = entry.getKey();
	    String metaValue = entry.getValue();

	    try {
		Element docElement = createDocElement(metaName, metaValue);
		page.addContent(docElement);

	    } catch (Exception e) {
		logger.error("createWebDocument url=" + url + "  --  " + e);
	    }
	}
    }

    private void extractLinks2External(String domainName,
	    Map<String, String> valueMap) {
	if (valueMap.containsKey("links")) {
	    String links = valueMap.get("links");
	    String[] linkArray = links.split(" -#-#-#- ");

	    DomainInsertTX domainInsertTX = new DomainInsertTX();
	    for (String link : linkArray) {

		String trimmedLinkStr = link.replace("link:", "").trim();
		String domain = UrlUtils.extractDomain(trimmedLinkStr);

		if (domainName.equals(domain)) {
		    if (logger.isDebugEnabled()) {
			logger.debug("InnerDomainLink ");
		    }
		} else {
		    domainInsertTX.insertDomain(domain);
		}
	    }
	} else {
	    if (logger.isDebugEnabled()) {
		logger.debug("keine Links in der ValueMap..");
	    }
	}
    }

    /**
     * Erstelle Element doc_element mit den Attributen name und value und gebe
     * dies zurueck.
     * 
     * @param name
     * @param value
     * @return JDOM Element doc_element
     */
    private Element createDocElement(final String name, final String value) {

	Element doc_element = new Element("doc_element");

	Attribute attr_name = new Attribute("name", name);

	Attribute attr_value;

	// A null value becomes an empty value attribute. Content is Base64-encoded from its bytes in
	// the platform default charset, so any page text fits in an attribute; for example "Hi"
	// becomes "SGk=".
	if (value == null) {
	    attr_value = new Attribute("value", "");
	} else {
	    if (name.equals("content")) {
		Base64 base64 = new Base64();
		byte[] encodedBytes = base64.encode(value.getBytes());
		String encodedString = new String(encodedBytes);
		attr_value = new Attribute("value", encodedString);

	    } else {
		attr_value = new Attribute("value", value);
	    }
	}

	doc_element.setAttribute(attr_name);
	doc_element.setAttribute(attr_value);

	return doc_element;
    }

    /**
     * The bzip2 stream wraps a buffered file stream and is complete only after close, which run
     * calls when a file's batches are done.
     */
    private BZip2CompressorOutputStream createBzip2FileOS(final File file)
	    throws IOException {

	BufferedOutputStream outStream = new BufferedOutputStream(
		new FileOutputStream(file));

	return new BZip2CompressorOutputStream(outStream);
    }

    private BufferedOutputStream createUncompressedFileOS(final File file)
	    throws IOException {

	return new BufferedOutputStream(new FileOutputStream(file));
    }

}
