package com.solsatia.motogame;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * The stand-in game server of stubs/, started as the README starts it, on a free loopback port
 * that this JVM's HTTP proxy setting points the game at. Other players' accounts and times reach
 * it through the same protocol the game speaks.
 */
final class StandIn {
	final int port;
	private final Process process;
	private final BufferedReader out;
	private final Writer console;

	private StandIn(int port) throws IOException {
		this.port = port;
		// The server runs in its own JVM from this java.home, from the path in game.server, with
		// the port as its argument. Standard error is merged into output so one reader sees
		// everything.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", System.getProperty("game.server"),
				String.valueOf(port)).redirectErrorStream(true).start();
		// Kills the process at JVM exit if a test ends without calling stop.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		console = new java.io.OutputStreamWriter(process.getOutputStream());
		// The first line must be the server's banner. Reading it also blocks until the process is
		// up.
		String line = out.readLine();
		if (line == null || !line.startsWith("game server stand-in")) {
			throw new IOException("the stand-in did not start: " + line);
		}
	}

	static StandIn start() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The game's HTTP connections go through this proxy setting, so every request reaches the
		// port whatever host it names. It must be set before the game starts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return new StandIn(port);
	}

	/** Publishes a new network track. */
	void next() throws IOException {
		// A command on the server's standard input. The reply line is awaited, so the new track
		// exists before this returns.
		console.write("next\n");
		console.flush();
		out.readLine();
	}

	void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	int register(String name, String password) throws IOException {
		DataInputStream reply = request(1, body -> {
			body.writeUTF(name);
			body.writeUTF(password);
		});
		// A leading byte is skipped, then comes the account number.
		reply.readByte();
		return reply.readInt();
	}

	void upload(String name, String password, int time, int track) throws IOException {
		request(5, body -> {
			body.writeUTF(name);
			body.writeUTF(password);
			body.writeInt(time);
			body.writeShort(track);
		});
	}

	/** The asker's best time on the current track, or -1. */
	int ownCurrentTime(int account) throws IOException {
		DataInputStream reply = request(6, body -> body.writeInt(account));
		// A flag of 1 is followed by the time; anything else means no time.
		return reply.readByte() == 1 ? reply.readInt() : -1;
	}

	interface Body {
		void write(DataOutputStream body) throws IOException;
	}

	/** One request as the game frames it; returns the reply's body after the status byte. */
	private DataInputStream request(int command, Body payload) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		payload.write(new DataOutputStream(body));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream frame = new DataOutputStream(bytes);
		// Request frame: a short 1, the command byte, the body length as an int, then the body.
		frame.writeShort(1);
		frame.writeByte(command);
		frame.writeInt(body.size());
		body.writeTo(frame);
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/motoRacer/gamecpu.do").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		// Closing the stream finishes the request body before the reply is read.
		try (OutputStream request = http.getOutputStream()) {
			bytes.writeTo(request);
		}
		DataInputStream reply = new DataInputStream(http.getInputStream());
		// A byte and an int come before the status. Any status other than 1 is followed by a UTF
		// message, which becomes the IOException.
		reply.readByte();
		reply.readInt();
		if (reply.readByte() != 1) {
			throw new IOException(reply.readUTF());
		}
		return reply;
	}
}
