// Stand-in for the dbpedia.org server, which these machines cannot reach. It is an HTTP proxy:
// started as `java stubs/DbpediaServer.java PORT`, with the JVM settings
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT the program's requests for
// http://dbpedia.org/resource/NAME come here. A GET answers with the lines of stubs/dbpedia.nt
// whose subject or object is the requested IRI, as text/turtle, or 404 when no line names it.
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

public class DbpediaServer {
	public static void main(String[] args) throws Exception {
		List<String> triples = Files.readAllLines(Paths.get("stubs/dbpedia.nt"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String iri = "<" + exchange.getRequestURI() + ">";
			String body = triples.stream().filter(t -> t.startsWith(iri + " ") || t.endsWith(" " + iri + " ."))
					.collect(Collectors.joining("\n"));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/turtle");
			exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("DBpedia stand-in on localhost:" + args[0]);
	}
}
