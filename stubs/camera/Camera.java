package camera;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the WiFi camera. It listens on TCP port 40005 of this machine, checks the app's
 * 12-byte request (beginning 0x5f 0x6f), then streams an Annex-B .h264 file, looping, one picture
 * per 1/fps second. Typed lines send the camera's commands to the app's port 40004:
 * "c OIL WATER" captures the next key frame with those two values, "r" resumes the live view.
 *
 * Run: java stubs/camera/Camera.java FILE.h264 [APP_ADDRESS (127.0.0.1)] [FPS (25)]
 */
public class Camera implements Runnable {
	public static final int STREAM_PORT = 40005;
	public static final int COMMAND_PORT = 40004;

	private final List<byte[]> nalUnits = new ArrayList<byte[]>();
	private final long frameMillis;
	private final ServerSocket server;
	private volatile boolean stopped;

	public Camera(String h264File, int fps) throws IOException {
		byte[] stream = Files.readAllBytes(Paths.get(h264File));
		int start = -1;
		for (int i = 0; i + 4 <= stream.length; i++) {
			if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 0 && stream[i + 3] == 1) {
				if (start >= 0)
					nalUnits.add(Arrays.copyOfRange(stream, start, i));
				start = i;
			}
		}
		if (start >= 0)
			nalUnits.add(Arrays.copyOfRange(stream, start, stream.length));
		frameMillis = 1000 / fps;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), STREAM_PORT));
		new Thread(this, "camera").start();
	}

	/** Accepts the app's connections, each served on its own thread. */
	public void run() {
		while (!stopped) {
			try {
				final Socket client = server.accept();
				new Thread(() -> serve(client), "camera-stream").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			byte[] request = new byte[12];
			new DataInputStream(socket.getInputStream()).readFully(request);
			if (request[0] != 0x5f || request[1] != 0x6f)
				return;
			OutputStream out = socket.getOutputStream();
			while (!stopped) {
				for (byte[] nal : nalUnits) {
					out.write(nal);
					int type = nal[4] & 0x1F;
					if (type == 1 || type == 5)
						Thread.sleep(frameMillis);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the app went away
		}
	}

	public void stop() throws IOException {
		stopped = true;
		server.close();
	}

	/** Sends one 10-byte command: byte 8 is 1 to capture (bytes 6 and 7 its values), 0 to resume. */
	public static void sendCommand(String appAddress, boolean capture, int oil, int water) throws IOException {
		try (Socket socket = new Socket(appAddress, COMMAND_PORT)) {
			byte[] command = new byte[10];
			command[6] = (byte) oil;
			command[7] = (byte) water;
			command[8] = (byte) (capture ? 1 : 0);
			socket.getOutputStream().write(command);
		}
	}

	public static void main(String[] args) throws IOException {
		String appAddress = args.length > 1 ? args[1] : "127.0.0.1";
		Camera camera = new Camera(args[0], args.length > 2 ? Integer.parseInt(args[2]) : 25);
		System.out.println("camera on port " + STREAM_PORT + "; type \"c OIL WATER\" to capture, \"r\" to resume");
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words[0].equals("c"))
					sendCommand(appAddress, true, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				else if (words[0].equals("r"))
					sendCommand(appAddress, false, 0, 0);
			} catch (IOException | RuntimeException e) {
				System.out.println("not sent: " + e);
			}
		}
		camera.stop();
	}
}
