// Stand-in for the tessdata download server (raw.githubusercontent.com/tesseract-ocr/tessdata):
// a small HTTP file server on the loopback address that serves the files of one folder by name.
package tessdata;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class TessdataServer {
	private final HttpServer server;

	public TessdataServer(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Only the last path segment is used, so any folder in the request maps to the same
			// file, unlike a host that serves by full path.
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The address to put in the download setting: files are fetched as url() + name. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
