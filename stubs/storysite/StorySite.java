package storysite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the story sites named in Constants, which can't be reached here. It is reached as
 * the JVM's HTTP proxy (http.proxyHost / http.proxyPort), so the app's URLs stay as written.
 *
 * The catalogue has one story a line, tab-separated: category URL, title, MP3 file name, and 1 when
 * the story carries the MP3 mark. It serves each category URL's pages (?page=N, perPage stories a
 * page) in the markup that Analyze reads, each story's page /story/N.html with the MP3 address in
 * its script, and 404 for anything else.
 *
 * Start: java -cp target/classes storysite.StorySite PORT CATALOGUE [PER_PAGE]
 */
public class StorySite {
	private final HttpServer server;
	private final List<String[]> stories = new ArrayList<String[]>();
	private final int perPage;

	public StorySite(int port, List<String> catalogue, int perPage) throws IOException {
		for (String line : catalogue) {
			if (!line.trim().isEmpty()) {
				stories.add(line.split("\t"));
			}
		}
		this.perPage = perPage;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		String body = null;
		if (path.matches("/story/\\d+\\.html")) {
			int n = Integer.parseInt(path.replaceAll("\\D", ""));
			if (n < stories.size() && host.equals(URI.create(stories.get(n)[0]).getHost())) {
				body = storyPage(host, stories.get(n));
			}
		} else {
			String query = uri.getQuery();
			int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
			body = categoryPage("http://" + host + path, path, page);
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String storyPage(String host, String[] story) {
		return "<html><body><h1>" + escape(story[1]) + "</h1><div class=\"stinfol\"><script>"
				+ "var player = {title:'" + escape(story[1]) + "', fileUrl:'http://" + host + "/mp3/" + story[2]
				+ "'};</script></div></body></html>";
	}

	/** Null when the category has no such page. */
	private String categoryPage(String url, String path, int page) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < stories.size(); i++) {
			if (stories.get(i)[0].equals(url)) {
				ids.add(i);
			}
		}
		int pages = (ids.size() + perPage - 1) / perPage;
		if (page < 1 || page > pages) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<html><body><div class=\"slist\"><ul>");
		for (int id : ids.subList((page - 1) * perPage, Math.min(page * perPage, ids.size()))) {
			String[] story = stories.get(id);
			sb.append("<li>");
			if (story.length > 3 && "1".equals(story[3])) {
				sb.append("<em title=\"\u6545\u4e8bMP3\">MP3</em>");
			}
			sb.append("<span class=\"sll2\"><a title=\"").append(escape(story[1])).append("\" href=\"/story/")
					.append(id).append(".html\">").append(escape(story[1])).append("</a></span></li>");
		}
		sb.append("</ul></div><div id=\"pagination\">");
		if (page > 1) {
			sb.append("<a href=\"").append(path).append("?page=").append(page - 1).append("\">\u4e0a\u4e00\u9875</a>");
		}
		if (page < pages) {
			sb.append("<a href=\"").append(path).append("?page=").append(page + 1).append("\">\u4e0b\u4e00\u9875</a>");
		}
		return sb.append("</div></body></html>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	public static void main(String[] args) throws IOException {
		StorySite site = new StorySite(Integer.parseInt(args[0]),
				Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8),
				args.length > 2 ? Integer.parseInt(args[2]) : 10);
		System.out.println("story site on 127.0.0.1:" + site.getPort());
	}
}
