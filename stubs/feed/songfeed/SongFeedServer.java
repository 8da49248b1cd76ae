// Stand-in for the song feed server (stubs/feed, see README), which can't be had here: an HTTPS server
// on this machine for songfeed.example that serves /feeds/posts/default as a feed built from the posts
// it is given. The name points here through the JVM's hosts file and the key is trusted through the
// trust store (both set in pom.xml's argLine; tools/res.sh makes the key).
//
// Posts are a JSON file, an array of posts. A post is {"title": ..., "content": ...}; the content is written into the feed as HTML text, an object as
// its JSON text, so a song post's {"song":[{"songname": ..., "link": ...}]} arrives with &quot; quotes.
package songfeed;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SongFeedServer implements AutoCloseable {
	private final HttpsServer server;

	private SongFeedServer(File posts) throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Any request under this path, whatever its method or query, gets the whole feed, and each
		// entry carries only a title and content.
		server.createContext("/feeds/posts/default", exchange -> {
			byte[] body;
			try {
				body = feed(posts).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
			} catch (JSONException | IOException e) {
				// A posts file that can't be read or parsed, or a post without a title or content,
				// gives a 500 whose body is the exception text.
				body = e.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Serves the posts in this file until closed. */
	public static SongFeedServer start(File posts) throws Exception {
		return new SongFeedServer(posts);
	}

	/** The feed as it is read now, so changed posts show at the next download. */
	static String feed(File posts) throws IOException, JSONException {
		JSONArray entries = new JSONArray();
		for (JSONObject post : read(posts)) {
			Object content = post.get("content");
			entries.put(new JSONObject()
					.put("title", new JSONObject().put("$t", post.getString("title")))
					.put("content", new JSONObject().put("$t", html(content.toString()))));
		}
		return new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString();
	}

	static JSONObject[] read(File posts) throws IOException, JSONException {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(posts.toPath()), StandardCharsets.UTF_8));
		JSONObject[] read = new JSONObject[all.length()];
		for (int i = 0; i < read.length; i++) {
			read[i] = all.getJSONObject(i);
		}
		return read;
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
