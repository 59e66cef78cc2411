/*
 * STAND-IN for the game's web server, not the real one: a small HTTPS server on 127.0.0.1 (port 443,
 * or the first argument) that keeps users and leagues in memory and answers the four /yamb/*.php
 * requests of the app with the replies the app's code tells apart. JDK only.
 * Start: java stubs/YambServer.java [port]   (port 443 needs root); stubs/hosts maps the app's
 * server names to 127.0.0.1 for a JVM started with -Djdk.net.hosts.file=stubs/hosts, and that JVM
 * trusts the self-signed key the stand-in makes in target/yamb-server.p12 with
 * -Djavax.net.ssl.trustStore=target/yamb-server.p12 -Djavax.net.ssl.trustStorePassword=yamb-server.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YambServer {

	static class User {
		String recoveryWord;
		int results;
		String league;
	}

	static class League {
		String password;
		boolean privat;
	}

	static final Map<String, User> users = new HashMap<>();
	static final Map<String, League> leagues = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		// a self-signed key for the server names of stubs/hosts, made once; the tests' JVM trusts it
		File keys = new File("target/yamb-server.p12");
		char[] password = "yamb-server".toCharArray();
		keys.getParentFile().mkdirs();
		if (!keys.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "yamb-server", "-keyalg", "EC", "-keystore", keys.getPath(), "-storepass", new String(password),
				"-dname", "CN=yamb-server.example", "-ext", "SAN=dns:yamb-server.example,dns:yamb-rank.example",
				"-validity", "3650").inheritIO().start().waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore store = KeyStore.getInstance(keys, password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/yamb/", YambServer::handle);
		server.start();
		System.out.println("Yamb server stand-in on 127.0.0.1:" + port);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String reply;
		int status = 200;
		if (path.endsWith("/yambCheckInsertUser.php")) reply = checkInsertUser(body);
		else if (path.endsWith("/yambInsertUpdate.php")) reply = insertUpdate(body);
		else if (path.endsWith("/yambCheckInsertLeague.php")) reply = checkInsertLeague(body);
		else if (path.endsWith("/yambJoinLeague.php")) reply = joinLeague(body);
		else {
			reply = "Not found";
			status = 404;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String checkInsertUser(String json) {
		String name = field(json, "username"), word = field(json, "recoveryWord");
		User user = users.get(name);
		if (user == null) {
			user = new User();
			user.recoveryWord = word;
			users.put(name, user);
			return "OK";
		}
		if (!user.recoveryWord.equals(word)) return "Username exists, the recovery word does not match";
		if (user.league == null) return "OK";
		return "OK - leagueData:#" + user.league + "%" + leagues.get(user.league).password + "+";
	}

	static String insertUpdate(String json) {
		User user = users.get(field(json, "username"));
		if (user == null) return "Unknown username, result not saved";
		user.results++;
		return "Result " + field(json, "score") + " saved, gracias!";
	}

	static String checkInsertLeague(String json) {
		User user = users.get(field(json, "username"));
		if (user == null || user.results < 10)
			return "REGISTERED USER with 10 SENT RESULTS can create a league";
		String name = field(json, "leagueName");
		if (leagues.containsKey(name)) return "League exists, choose another name";
		League league = new League();
		league.password = field(json, "leaguePassword");
		league.privat = "1".equals(field(json, "private"));
		leagues.put(name, league);
		user.league = name;
		return "OK - league " + name + " created";
	}

	static String joinLeague(String json) {
		User user = users.get(field(json, "username"));
		if (user == null) return "REGISTERED USER to join a league is needed";
		String name = field(json, "leagueName");
		League league = leagues.get(name);
		if (league == null) return "A league with the given name does not exist";
		if (league.privat && !league.password.equals(field(json, "leaguePassword")))
			return "Private league, the password does not match";
		user.league = name;
		return "OK - you joined " + name;
	}

	/** The value of a key of a flat JSON object, as text ("" when it is missing). */
	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]*))").matcher(json);
		if (!m.find()) return "";
		if (m.group(1) == null) return m.group(2);
		StringBuilder value = new StringBuilder();
		String s = m.group(1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				value.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'n': value.append('\n'); break;
			case 't': value.append('\t'); break;
			case 'r': value.append('\r'); break;
			case 'b': value.append('\b'); break;
			case 'f': value.append('\f'); break;
			case 'u': value.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
			default: value.append(c);
			}
		}
		return value.toString();
	}
}
