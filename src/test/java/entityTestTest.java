/*
 * Tests entityTest against a local HTTP server. Before any test runs, DbpediaServer starts on a
 * free port and becomes the JVM's HTTP proxy, so entityTest's requests for dbpedia.org resources
 * reach it. Tests either call entityTest methods directly or capture what main and
 * getDomainAndRange print through printed. They then check the IRIs and fragment names in the
 * returned maps, sets or text. The ontology-file tests read dbpedia_2016-10.owl from
 * target/classes, so the build must have copied it there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;

public class entityTestTest {
	static final String dbr = "http://dbpedia.org/resource/", dbo = "http://dbpedia.org/ontology/";
	/**
	 * JUnit creates a new test instance for each test method, so every test gets its own
	 * entityTest.
	 */
	final entityTest et = new entityTest();

	@BeforeClass
	public static void startDbpediaStandIn() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so
		// DbpediaServer can bind that same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// DbpediaServer.main returns right after starting the server, whose background thread
		// keeps serving for the rest of the test run.
		DbpediaServer.main(new String[] { String.valueOf(port) });
		// Through a proxy, HttpURLConnection sends the absolute URI in the request line, which is
		// why the server can rebuild the full resource IRI from getRequestURI.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * System.out is restored in the finally block even when the job throws; the captured text is
	 * returned only on success.
	 */
	static String printed(Callable<?> job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.call();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	static Set<String> set(String... items) {
		return new HashSet<>(Arrays.asList(items));
	}

	OWLOntology ontologyFile() throws Exception {
		return et.getOntology("target/classes/dbpedia_2016-10.owl", "", 0);
	}

	@Test
	public void mainPrintsTypesLabelsAxiomValuesAndHiddenProperties() throws Exception {
		String out = printed(() -> { entityTest.main(new String[0]); return null; });
		assertTrue(out, out.contains("<" + dbo + "Band>"));
		// The key "lable" is spelled exactly as entityTest prints it.
		assertTrue(out, out.contains("lable=[") && out.contains(dbo + "abstract"));
		assertTrue(out, out.contains("value=[") && out.contains(dbr + "DNCE"));
		assertTrue(out, out.contains("hidProp=[") && out.contains(dbo + "formerBandMember"));
	}

	@Test
	public void typesOfAResource() throws Exception {
		assertTrue(et.getTypeByOWLAPI("Jonas_Brothers").contains("<" + dbo + "Band>"));
	}

	@Test
	public void annotationPropertiesAsIrisAndFragments() throws Exception {
		Map<String, Set<String>> map = et.getAnnotationProperty("Jonas_Brothers");
		assertTrue(map.get("prop").containsAll(set(dbo + "abstract", "http://www.w3.org/2000/01/rdf-schema#label")));
		assertTrue(map.get("lable").containsAll(set("abstract", "label", "associatedBand")));
	}

	@Test
	public void axiomValuesOfAPropertyInBothDirections() throws Exception {
		OWLOntology data = et.getOntology(dbr, "Jonas_Brothers", 1);
		Map<String, Set<String>> map = et.getAxiomValue(data, "<" + dbo + "associatedBand>");
		// The associatedBand triples link the two bands in both directions, so both bands appear
		// as subjects and as values.
		assertEquals(set(dbr + "Jonas_Brothers", dbr + "DNCE"), map.get("subject"));
		assertEquals(set(dbr + "Jonas_Brothers", dbr + "DNCE"), map.get("value"));
	}

	/**
	 * The server answers 404 for a name that no triple mentions, and loading the ontology then
	 * fails.
	 */
	@Test(expected = OWLOntologyCreationException.class)
	public void unknownResourceCannotBeLoaded() throws Exception {
		et.getOntology(dbr, "No_Such_Resource", 1);
	}

	@Test
	public void domainAndRangeOfAClassFromTheOntologyFile() throws Exception {
		OWLOntology data = ontologyFile();
		assertEquals(set("<" + dbo + "bandMember>", "<" + dbo + "formerBandMember>"), et.getDomain(dbo + "Band", data));
		assertEquals(set("<" + dbo + "bandMember>", "<" + dbo + "formerBandMember>", "<" + dbo + "spouse>"),
				et.getRange(dbo + "Person", data));
		// A class that no property has as its domain yields an empty set, not null.
		assertTrue(et.getDomain(dbo + "Place", data).isEmpty());
	}

	@Test
	public void domainAndRangePrintedForEachClass() throws Exception {
		OWLOntology data = ontologyFile();
		OWLDataFactory df = OWLManager.getOWLDataFactory();
		String out = printed(() -> {
			entityTest.getDomainAndRange(Arrays.asList(df.getOWLClass(dbo + "Band"), df.getOWLClass(dbo + "Place")), data);
			return null;
		});
		assertTrue(out, out.contains("Domain->" + dbo + "Band\n") && out.contains("retrievePredicate-><" + dbo + "bandMember>"));
		// Place has properties only in range position, so it gets a Range line and no Domain line.
		assertTrue(out, out.contains("Range->" + dbo + "Place\n") && !out.contains("Domain->" + dbo + "Place"));
	}

	@Test
	public void hiddenPropertiesThroughDomainAndRange() throws Exception {
		Map<String, Set<String>> map = et.getHiddenProperty("Nick_Jonas");
		assertEquals(set(dbo + "birthPlace", dbo + "spouse", dbo + "bandMember", dbo + "formerBandMember"), map.get("hidProp"));
		assertEquals(set("birthPlace", "spouse", "bandMember", "formerBandMember"), map.get("hidLabel"));
	}

	@Test
	public void hiddenPropertiesWhenTheClassesLieInAFolderWithASpace() throws Exception {
		// The space in the folder name is percent-encoded in the class loader's URL, so the class
		// must still find its ontology file from there.
		Path dir = Files.createTempDirectory("compiled classes");
		for (String file : new String[] { "entityTest.class", "dbpedia_2016-10.owl" })
			Files.copy(Paths.get("target/classes", file), dir.resolve(file));
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only entityTest is loaded child-first from the copied folder; every other class
				// goes to the parent, so the copy shares the OWL API classes.
				return name.equals("entityTest") ? findClass(name) : super.loadClass(name, resolve);
			}
		};
		// Reflection is needed because this entityTest is a different class from the one compiled
		// into the test, so a cast would fail.
		Object copy = loader.loadClass("entityTest").getConstructor().newInstance();
		Map<?, ?> map = (Map<?, ?>) copy.getClass().getMethod("getHiddenProperty", String.class).invoke(copy, "Nick_Jonas");
		assertEquals(set("birthPlace", "spouse", "bandMember", "formerBandMember"), map.get("hidLabel"));
	}
}
