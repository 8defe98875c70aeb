/*
 * Stand-in for the game's online server, which can't be had. It plays that server for the
 * MIDlet's HttpRequester: accounts, the current network track and the uploaded times, all kept
 * in memory. Start it with `java stubs/GameServer.java PORT`; it listens on 127.0.0.1 only.
 * The game reaches it through the JVM's http.proxyHost / http.proxyPort settings.
 * A line "next" on its standard input publishes a new network track; the older ones become
 * the "earlier tracks" of the rankings, and times for them are refused as expired.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameServer {

	private static final int REGISTER = 1, LOGIN = 2, NEWEST_TRACK = 3, UPLOAD = 5, RANK_CURRENT = 6, RANK_EARLIER = 7;
	private static final int FIRST_TRACK_ID = 1001;

	private static class Account {
		final int id;
		final String name, password;

		Account(int id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final List<Account> accountsById = new ArrayList<>();
	/** Best time in hundredths per track id, then per account id. */
	private final Map<Integer, Map<Integer, Integer>> bestTimes = new HashMap<>();
	private int currentTrack = FIRST_TRACK_ID;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		GameServer game = new GameServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/motoRacer/gamecpu.do", game::handle);
		server.start();
		System.out.println("game server stand-in on 127.0.0.1:" + port + ", track " + game.currentTrack);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			if (line.trim().equals("next")) {
				System.out.println("new track " + game.nextTrack());
			}
		}
	}

	synchronized int nextTrack() {
		return ++currentTrack;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			in.readShort();
			int command = in.readByte();
			in.readInt();
			reply = answer(command, in);
		} catch (IOException | RuntimeException e) {
			reply = failure("bad request");
		}
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private synchronized byte[] answer(int command, DataInputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		switch (command) {
		case REGISTER: {
			String name = in.readUTF(), password = in.readUTF();
			if (!name.matches("[a-z0-9]{6,8}") || !password.matches("[a-z0-9]{6,8}")) {
				out.writeByte(2);
			} else if (accounts.containsKey(name)) {
				out.writeByte(1);
			} else {
				Account account = new Account(accountsById.size() + 1, name, password);
				accounts.put(name, account);
				accountsById.add(account);
				out.writeByte(0);
				out.writeInt(account.id);
			}
			break;
		}
		case LOGIN: {
			Account account = find(in.readUTF(), in.readUTF());
			if (account == null) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
				out.writeInt(account.id);
			}
			break;
		}
		case NEWEST_TRACK:
			if (in.readShort() == currentTrack) {
				out.writeByte(0);
			} else {
				byte[] track = track(currentTrack);
				out.writeByte(1);
				out.writeInt(4 + track.length);
				out.writeInt(track.length);
				out.write(track);
			}
			break;
		case UPLOAD: {
			Account account = find(in.readUTF(), in.readUTF());
			int time = in.readInt();
			int track = in.readShort();
			if (account == null) {
				return failure("wrong name or password");
			}
			if (track != currentTrack) {
				out.writeByte(0);
			} else {
				bestTimes.computeIfAbsent(track, t -> new HashMap<>()).merge(account.id, time, Math::min);
				out.writeByte(1);
			}
			break;
		}
		case RANK_CURRENT:
		case RANK_EARLIER:
			ranking(in.readInt(), command == RANK_CURRENT, out);
			break;
		default:
			return failure("unknown command " + command);
		}
		return success(body.toByteArray());
	}

	private Account find(String name, String password) {
		Account account = accounts.get(name);
		return account != null && account.password.equals(password) ? account : null;
	}

	/** Each account's best time over the current track, or over the earlier ones (all while there are none). */
	private void ranking(int askerId, boolean current, DataOutputStream out) throws IOException {
		Map<Integer, Integer> best = new HashMap<>();
		for (Map.Entry<Integer, Map<Integer, Integer>> track : bestTimes.entrySet()) {
			boolean isCurrent = track.getKey() == currentTrack;
			if (current ? isCurrent : (!isCurrent || currentTrack == FIRST_TRACK_ID)) {
				track.getValue().forEach((account, time) -> best.merge(account, time, Math::min));
			}
		}
		List<Map.Entry<Integer, Integer>> order = new ArrayList<>(best.entrySet());
		order.sort(Map.Entry.comparingByValue());
		Integer own = best.get(askerId);
		if (own == null) {
			out.writeByte(0);
		} else {
			int place = 1;
			for (Map.Entry<Integer, Integer> entry : order) {
				if (entry.getValue() < own) {
					place++;
				}
			}
			out.writeByte(1);
			out.writeInt(own);
			out.writeInt(place);
		}
		int count = Math.min(10, order.size());
		out.writeByte(count);
		for (int i = 0; i < count; i++) {
			out.writeUTF(accountsById.get(order.get(i).getKey() - 1).name);
			out.writeInt(order.get(i).getValue());
		}
	}

	/** Track id, car level, the other bikes' difficulty, scenery, count, the road, then a PNG preview. */
	private static byte[] track(int id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int level = id % 5;
		out.writeShort(id);
		out.writeByte(level);
		out.writeByte(level);
		out.writeByte(id % 11);
		short[] road = new short[20];
		for (int i = 0; i < road.length; i += 2) {
			road[i] = (short) (i == 0 ? 3300 : 700 + 100 * ((id + i) % 4));
			road[i + 1] = (short) ((i % 4 == 0 ? 1 : -1) * (20 + (id * 7 + i * 5) % 35));
		}
		out.writeByte(road.length);
		for (short entry : road) {
			out.writeShort(entry);
		}
		BufferedImage preview = new BufferedImage(72, 55, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 55; y++) {
			for (int x = 0; x < 72; x++) {
				preview.setRGB(x, y, 0x556677);
			}
		}
		ImageIO.write(preview, "png", out);
		return bytes.toByteArray();
	}

	private static byte[] success(byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeInt(1 + body.length);
		out.writeByte(1);
		out.write(body);
		return bytes.toByteArray();
	}

	private static byte[] failure(String message) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(0);
			out.writeInt(3 + message.length());
			out.writeByte(0);
			out.writeUTF(message);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
