/*
 * Starts the stand-in servers on this machine, once per JVM class loader: the sign-in service and the album API
 * on port 80 (told apart by the Host header, as the ALPHA host names are), the notice board on 20180 and the
 * popup notices on 20093. reset() forgets all data between tests.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public class StandIns {

	public static final String SIGN_IN_HOST = "ssl.alpha.example";
	public static final String ALBUM_HOST = "album.alpha.example";

	private static StandIns instance;

	public final Accounts accounts = new Accounts();
	public final SignInServer signIn;
	public final AlbumServer album;
	public final BoardServer board = new BoardServer("/mobile");
	public final PopupNoticeServer popupNotice = new PopupNoticeServer("/notice/list");
	private final HttpServer[] servers;

	private StandIns() throws Exception {
		signIn = new SignInServer(accounts);
		album = new AlbumServer(accounts);
		HttpServer web = web();
		HttpServer boardServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20180), 50);
		boardServer.createContext("/", board::handle);
		HttpServer popupServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20093), 50);
		popupServer.createContext("/", popupNotice::handle);
		servers = new HttpServer[] { web, boardServer, popupServer };
		for (HttpServer server : servers) {
			start(server);
		}
	}

	/** Answers on daemon threads, which leave the test JVM free to end. */
	private static void start(HttpServer server) {
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private HttpServer web() throws IOException {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		web.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			(host != null && host.startsWith(SIGN_IN_HOST) ? signIn : album).handle(exchange);
		});
		return web;
	}

	/** Takes the sign-in and album host off the network (connections are refused, as with no connection) or back. */
	public synchronized void setOnline(boolean online) throws IOException {
		servers[0].stop(0);
		if (online) {
			servers[0] = web();
			start(servers[0]);
		}
	}

	/** The running stand-ins, with no data: started on first use, emptied on later uses. */
	public static synchronized StandIns reset() throws Exception {
		if (instance != null) {
			for (HttpServer server : instance.servers) {
				server.stop(0);
			}
		}
		instance = new StandIns();
		return instance;
	}
}
