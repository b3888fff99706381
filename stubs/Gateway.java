// A stand-in for MagicSMS's gateway server: it sends no real SMS, it only checks the
// accounts of accounts.txt beside it, asks for a captcha and prints what it would send.
// Start: java stubs/Gateway.java PORT   (from the project's root; listens on 127.0.0.1)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class Gateway {
	// the digits 0 to 9 in a font of 3 by 5 dots, row after row
	static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111",
			"111001001001001", "111101111101111", "111101111001111" };
	static final Map<String, String> passwords = new HashMap<>();
	static final Map<String, Session> sessions = new HashMap<>();
	static final Map<String, Integer> sent = new HashMap<>();
	static final SecureRandom random = new SecureRandom();

	static class Session {
		String account, code;
		boolean solved;
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && !line.startsWith("#")) {
				passwords.put(fields[0] + " " + fields[1], fields[2]);
			}
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", Gateway::answer);
		server.start();
		System.out.println("gateway stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	static synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String user = query.get("username");
		String account = query.get("service") + " " + user;
		String cookie = query.getOrDefault("cookies", "");
		String text;
		Session session = sessions.get(cookie);
		if (session != null && !session.account.equals(account)) {
			session = null;
		}
		if (!query.getOrDefault("password", "").equals(passwords.get(account))) {
			cookie = "0";
			text = "Login refused: wrong user name or password for " + user + ".";
		} else if ("check".equals(query.get("com"))) {
			text = "Account " + user + " has sent " + sent.getOrDefault(account, 0) + " message(s) through this gateway.";
		} else if ("send".equals(query.get("com"))) {
			if (session != null && session.code.equals(query.get("captcha"))) {
				session.solved = true;
			}
			if (session == null || !session.solved) {
				cookie = Long.toHexString(random.nextLong() | 1);
				session = new Session();
				session.account = account;
				session.code = String.valueOf(1000 + random.nextInt(9000));
				sessions.put(cookie, session);
				System.out.println("captcha for " + account + " (session " + cookie + "): " + session.code);
				send(exchange, cookie, "image/png", captcha(session.code));
				return;
			}
			String money = "1".equals(query.get("money")) ? "paid" : "free";
			sent.merge(account, 1, Integer::sum);
			System.out.println("sent: service " + query.get("service") + ", account " + user + ", " + money
					+ ", to " + query.get("phone") + ": " + query.get("content"));
			text = "Message sent to " + query.get("phone") + " as a " + money + " SMS.";
		} else {
			text = "Unknown command: " + query.get("com");
		}
		send(exchange, cookie, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] captcha(String code) throws IOException {
		int dot = 6;
		BufferedImage image = new BufferedImage((code.length() * 4 + 1) * dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, random.nextInt(8) == 0 ? 0x9999cc : 0xffffff);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			String digit = DIGITS[code.charAt(i) - '0'];
			for (int bit = 0; bit < 15; bit++) {
				if (digit.charAt(bit) == '1') {
					int left = ((i * 4 + 1) + bit % 3) * dot, top = (1 + bit / 3) * dot;
					for (int x = left; x < left + dot; x++) {
						for (int y = top; y < top + dot; y++) {
							image.setRGB(x, y, 0x000033);
						}
					}
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static void send(HttpExchange exchange, String cookie, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Session", cookie);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
