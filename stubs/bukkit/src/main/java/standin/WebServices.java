// Stand-in (stubs/) for the web services that AfterLife talks to, on loopback only:
//   GET  /projects/<slug>/files.xml  the project's files: each file in the folder given, newest first
//   GET  /download/<file>            one of those files
//   POST /paste                      a form with api_paste_code and api_paste_expire_date (10M, 1H, 1D);
//                                    answers the paste's address, served back until it expires
//   POST /stats/<plugin>             a form of usage statistics, printed as it comes
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebServices {
	private record Paste(String text, long expires) {
	}

	private final Map<String, Paste> pastes = new ConcurrentHashMap<String, Paste>();
	private final HttpServer http;
	private final String address;

	/** Listens on the loopback port given (0 for any free one), serving the files in the folder. */
	public WebServices(int port, File folder, PrintStream out) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		address = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/projects/", exchange -> {
			File[] files = folder.listFiles(File::isFile);
			Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
			StringBuilder xml = new StringBuilder("<files>");
			for (File file : files) {
				xml.append("<file><name>").append(file.getName().replaceFirst("\\.[^.]*$", "")).append("</name><size>")
						.append(file.length()).append("</size><url>").append(address).append("/download/")
						.append(URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20"))
						.append("</url></file>");
			}
			answer(exchange, 200, xml.append("</files>").toString().getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/download/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
		http.createContext("/paste", exchange -> {
			if (exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = form(exchange);
				String expiry = form.getOrDefault("api_paste_expire_date", "1H");
				// A code such as 1M gives one minute here, not one month as the paste API defines
				// it.
				long unit = Map.of('M', 60_000L, 'H', 3_600_000L, 'D', 86_400_000L).get(expiry.charAt(expiry.length() - 1));
				String id = Long.toString(System.nanoTime(), 36);
				pastes.put(id, new Paste(form.get("api_paste_code"),
						System.currentTimeMillis() + unit * Long.parseLong(expiry.substring(0, expiry.length() - 1))));
				answer(exchange, 200, (address + "/paste/" + id).getBytes(StandardCharsets.UTF_8));
			} else {
				Paste paste = pastes.get(new File(exchange.getRequestURI().getPath()).getName());
				boolean live = paste != null && paste.expires() > System.currentTimeMillis();
				answer(exchange, live ? 200 : 404, (live ? paste.text() : "No such paste, or it has expired.").getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/stats/", exchange -> {
			out.println("[stats] " + exchange.getRequestURI().getPath() + " " + form(exchange));
			answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		WebServices web = new WebServices(Integer.parseInt(args[0]), new File(args[1]), System.out);
		System.out.println("[web] stand-in services at " + web.getAddress() + ", files from " + args[1]);
	}

	public String getAddress() {
		return address;
	}

	public void stop() {
		http.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
