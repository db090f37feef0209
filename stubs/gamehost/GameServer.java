/* Stand-in for the game's server, api.gamehost.example (a game's server, not rebuilt here): a small
 * HTTP server on 127.0.0.1 answering user_active.php, user_gift_active.php and user_recharge.php.
 * PayTool's URLs stay as they are: the JVM settings http.proxyHost/http.proxyPort, which this sets,
 * point them at it. It keeps every request it receives, and each recharge report. */
package gamehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GameServer {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<Map<String, String>> recharges = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer mServer;
	private final Set<String> used = new HashSet<String>();

	/** gifts: serial -> {gid, content}, each serial good once. */
	public GameServer(final int rate, final int jihuo, final int libao, final Map<String, Object[]> gifts)
			throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/apps/soap/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				requests.add(path + "?" + query);
				Map<String, String> q = new HashMap<String, String>();
				for (String pair : (query == null ? "" : query).split("&")) {
					String[] kv = pair.split("=", 2);
					q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				JSONObject answer = new JSONObject();
				try {
					if (path.endsWith("/user_active.php")) {
						if (md5(q.get("channelId") + q.get("pass") + q.get("mac") + q.get("imsi")).equals(q.get("channel"))) {
							answer.put("rate", rate).put("jihuo", jihuo).put("libao", libao);
						} else {
							answer.put("msg", "签名错误");
						}
					} else if (path.endsWith("/user_gift_active.php")) {
						String serial = q.get("serial");
						Object[] gift = gifts.get(serial);
						if (!md5(q.get("channelID") + "#" + serial + "#" + q.get("version_code") + "#").equals(q.get("sign"))) {
							answer.put("code", 0).put("msg", "签名错误");
						} else if (gift == null) {
							answer.put("code", 0).put("msg", "礼包系列号无效");
						} else if (!used.add(serial)) {
							answer.put("code", 0).put("msg", "该礼包已领取过");
						} else {
							answer.put("code", 1).put("msg", "领取成功").put("gid", gift[0]).put("content", gift[1]);
						}
					} else if (path.endsWith("/user_recharge.php")) {
						recharges.add(q);
						answer.put("code", 1).put("msg", "已收到");
					}
				} catch (Exception e) {
					throw new IOException(e);
				}
				byte[] body = answer.toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	public void stop() {
		mServer.stop(0);
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
