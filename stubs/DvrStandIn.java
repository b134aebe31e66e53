/*
 * Stand-in for the DVR device (this machine has none; not part of the viewer). A TCP server that
 * answers what ../shared/dvr-protocol.md lists, from its own state: 16 cameras with names, two
 * with a PTZ protocol, a privacy zone on camera 3, live pictures (176x144, the camera's name and
 * the time, drawn and H.264-encoded with jcodec), an 8 kHz tone as audio, and recordings from
 * midnight three days ago until now. Beyond that list it greets a login with an "alive" packet
 * ([5] 1), which the viewer reads and skips, and its close() hangs up on every viewer. It
 * prints every command it acts on.
 *
 * Usage: DvrStandIn PORT USER PASSWORD [norecord] [bind address, 127.0.0.1 by default]
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class DvrStandIn implements Runnable
{
	static final int WIDTH = 176;
	static final int HEIGHT = 144;
	/** Recorded time between two moments of a recording **/
	static final int MOMENT_MS = 200;
	static final String [] NAMES = {"Front Door", "Back Door", "Lobby", "Garage", "Parking", "Office", "Hall", "Stairs",
			"Lift", "Yard", "Gate", "Store", "Kitchen", "Server Room", "Roof", "Dock"};
	static final int [] FACTORS = {1, 1, 2, 4, 8, 16};

	final ServerSocket server;
	final String user;
	final String password;
	final boolean recordings;
	/** Every command acted on, as printed **/
	final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Every viewer's connection **/
	final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	final H264Encoder encoder = H264Encoder.createH264Encoder();
	final Map<String, byte []> pictures = new LinkedHashMap<String, byte []>() {
		protected boolean removeEldestEntry(Map.Entry<String, byte []> eldest) {
			return size() > 64;
		}
	};

	public DvrStandIn(int port, String user, String password, boolean recordings, String bindAddress) throws IOException
	{
		this.server = new ServerSocket(port, 5, InetAddress.getByName(bindAddress));
		this.user = user;
		this.password = password;
		this.recordings = recordings;
	}

	public static void main(String [] args) throws IOException
	{
		DvrStandIn dvr = new DvrStandIn(Integer.parseInt(args[0]), args[1], args[2],
				!(args.length > 3 && args[3].equals("norecord")), args.length > 4 ? args[4] : "127.0.0.1");
		System.out.println("DVR stand-in on " + dvr.server.getLocalSocketAddress());
		dvr.run();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void run()
	{
		try {
			while(true) {
				Socket socket = server.accept();
				sockets.add(socket);
				new Thread(new Session(socket)).start();
			}
		} catch (IOException e) {
			System.out.println("DVR stand-in stopped: " + e);
		}
	}

	/** Stops listening and shuts its side of every viewer's connection, as a DVR that hangs up **/
	public void close() throws IOException
	{
		server.close();
		synchronized(sockets) {
			for(Socket socket : sockets) {
				try {
					socket.shutdownOutput();
				} catch (IOException e) {
					// its viewer has hung up already
				}
			}
		}
	}

	void log(String line)
	{
		received.add(line);
		System.out.println("DVR: " + line);
	}

	/** Midnight, three days before today: the start of the recordings **/
	static Date firstRecording()
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	static int day(Date t)
	{
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(t));
	}

	static int time(Date t)
	{
		return Integer.parseInt(new SimpleDateFormat("HHmmss").format(t));
	}

	/** The camera's picture at time t: H.264 with SPS and PPS, padded to whole words, each word reversed **/
	synchronized byte [] picture(int channel, Date t)
	{
		String text = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(t);
		byte [] data = pictures.get(channel + text);
		if(data != null) {
			return data;
		}
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour(channel));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.white);
		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		g.drawString(NAMES[channel], 8, 60);
		g.drawString(text.substring(0, 10), 8, 90);
		g.drawString(text.substring(11), 8, 110);
		g.dispose();
		data = encode(encoder, image);
		for(int i = 0; i < data.length; i += 4) {
			byte b = data[i];
			data[i] = data[i + 3];
			data[i + 3] = b;
			b = data[i + 1];
			data[i + 1] = data[i + 2];
			data[i + 2] = b;
		}
		pictures.put(channel + text, data);
		return data;
	}

	/** The image as one H.264 picture with SPS and PPS, padded to whole words **/
	static byte [] encode(H264Encoder encoder, BufferedImage image)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		Picture rgb = Picture.create(width, height, ColorSpace.RGB);
		byte [] rgbData = rgb.getPlaneData(0);
		for(int i = 0; i < width * height; i++) {
			int pixel = image.getRGB(i % width, i / width);
			rgbData[3 * i] = (byte)(((pixel >> 16) & 0xFF) - 128);
			rgbData[3 * i + 1] = (byte)(((pixel >> 8) & 0xFF) - 128);
			rgbData[3 * i + 2] = (byte)((pixel & 0xFF) - 128);
		}
		Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
		ByteBuffer encoded = encoder.encodeIDRFrame(yuv, ByteBuffer.allocate(width * height * 3));
		byte [] data = new byte [(encoded.remaining() + 3) & ~3];
		encoded.get(data, 0, encoded.remaining());
		return data;
	}

	/** The background of the camera's picture **/
	static Color colour(int channel)
	{
		return Color.getHSBColor(channel / 16f, 0.6f, 0.8f);
	}

	static byte [] packet(int command, int size)
	{
		byte [] p = new byte [size];
		putIntBE(p, size - 4);
		p[5] = (byte)0xA1;
		p[6] = (byte)command;
		return p;
	}

	static void putIntBE(byte [] p, int value)
	{
		p[0] = (byte)(value >> 24);
		p[1] = (byte)(value >> 16);
		p[2] = (byte)(value >> 8);
		p[3] = (byte)value;
	}

	static void putInt(byte [] p, int offset, int value)
	{
		for(int i = 0; i < 4; i++) {
			p[offset + i] = (byte)(value >> (8 * i));
		}
	}

	static int getInt(byte [] p, int offset)
	{
		return (p[offset] & 0xFF) | (p[offset + 1] & 0xFF) << 8 | (p[offset + 2] & 0xFF) << 16 | (p[offset + 3] & 0xFF) << 24;
	}

	/** One viewer's connection: commands are read here, media is sent by its own thread **/
	class Session implements Runnable
	{
		final Socket socket;
		final long started = System.currentTimeMillis();
		volatile int liveMask = 0;
		volatile int liveFps = 6;
		volatile int liveSeq = 0;
		volatile int audioChannel = -1;
		volatile boolean playing = false;
		volatile boolean hold = false;
		volatile int playSeq = 0;
		volatile int playMode = 0;
		volatile int playFactor = 1;
		volatile int playMask = 0;
		volatile long playTime = 0;

		Session(Socket socket)
		{
			this.socket = socket;
		}

		void send(byte [] p) throws IOException
		{
			OutputStream out = socket.getOutputStream();
			synchronized(this) {
				out.write(p);
				out.flush();
			}
		}

		byte [] chunk(int flags, int channel, byte [] data, Date t, boolean recorded, int seq)
		{
			byte [] p = packet(41, 40 + data.length);
			p[12] = (byte)(flags | 0x40);
			p[14] = (byte)channel;
			putInt(p, 16, data.length);
			putInt(p, 24, time(t));
			putInt(p, 28, day(t));
			putInt(p, 32, (int)(System.currentTimeMillis() - started));
			p[36] = (byte)(recorded ? 1 : 0);
			p[37] = (byte)seq;
			System.arraycopy(data, 0, p, 40, data.length);
			return p;
		}

		public void run()
		{
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while(true) {
					int length = in.readInt();
					byte [] p = new byte [length + 4];
					putIntBE(p, length);
					in.readFully(p, 4, length);
					if(!handle(p)) {
						break;
					}
				}
			} catch (IOException e) {
				log("connection closed");
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		boolean handle(byte [] p) throws IOException
		{
			int command = p[6] & 0xFF;
			int seq = p[8] & 0xFF;
			switch(command) {
			case 1: {
				String u = new String(p, 15, p[13]);
				String pw = new String(p, 15 + p[13], p[14]);
				if(!u.equals(user) || !pw.equals(password)) {
					log("login refused: " + u);
					byte [] close = new byte [8];
					putIntBE(close, 4);
					close[5] = 17;
					close[7] = 1;
					send(close);
					// as a DVR waiting for its client to hang up
					socket.getInputStream().transferTo(OutputStream.nullOutputStream());
					return false;
				}
				log("login " + u);
				byte [] size = packet(2, 28);
				size[22] = (byte)WIDTH;
				size[23] = (byte)(WIDTH >> 8);
				size[24] = (byte)HEIGHT;
				size[25] = (byte)(HEIGHT >> 8);
				send(size);
				// the DVR says it is alive ([5] 1), with a payload that the viewer skips
				byte [] alive = new byte [12];
				putIntBE(alive, 8);
				alive[5] = 1;
				send(alive);
				new Thread(this::stream).start();
				break;
			}
			case 28: {
				byte [] info = packet(29, 76);
				info[12] = 1;
				info[14] = 16;
				putInt(info, 44, 0x1000 | 0x400000);
				send(info);
				break;
			}
			case 46: {
				byte [] names = packet(47, 284);
				for(int i = 0; i < 16; i++) {
					byte [] name = NAMES[i].getBytes();
					System.arraycopy(name, 0, names, 12 + 16 * i, name.length);
				}
				send(names);
				break;
			}
			case 6: {
				int channel = p[12];
				byte [] ptz = (channel == 0 ? "PELCO-D" : channel == 1 ? "PELCO-P" : "NONE").getBytes();
				byte [] message = packet(7, 14 + ptz.length);
				message[12] = (byte)channel;
				message[13] = (byte)ptz.length;
				System.arraycopy(ptz, 0, message, 14, ptz.length);
				send(message);
				break;
			}
			case 172: {
				byte [] zone = packet(173, 20);
				zone[12] = p[12];
				if(p[12] == 2) {
					zone[13] = 1;
					zone[14] = 16;
					zone[15] = 12;
					zone[16] = 2;
					zone[17] = 2;
					zone[18] = 8;
					zone[19] = 6;
				}
				send(zone);
				break;
			}
			case 3:
			case 135: {
				liveFps = p[14] & 0xFF;
				liveSeq = seq;
				audioChannel = -1;
				liveMask = (p[12] & 0xFF) | (p[13] & 0xFF) << 8;
				log("live mask=" + Integer.toHexString(liveMask) + " fps=" + liveFps);
				break;
			}
			case 62: {
				liveMask = 0;
				log("live stop");
				break;
			}
			case 61: {
				audioChannel = p[12];
				log("audio channel=" + audioChannel);
				break;
			}
			case 8: {
				log("ptz channel=" + p[12] + " code=" + p[13] + " speed=" + p[14] + " preset=" + p[15]);
				break;
			}
			case 150: {
				Date first = firstRecording();
				Date last = new Date();
				byte [] list = packet(151, 48);
				putInt(list, 12, day(first));
				putInt(list, 16, time(first));
				putInt(list, 20, day(last));
				putInt(list, 24, time(last));
				list[28] = (byte)(recordings ? 0 : 1);
				for(int i = 0; i < 4; i++) {
					putInt(list, 32 + 4 * i, day(new Date(first.getTime() + i * 86400000L + 3600000L)));
				}
				send(list);
				log("record list");
				break;
			}
			case 149: {
				playing = false;
				if(p[12] == 2) {
					playSeq = seq;
					playMode = (p[14] & 0xFF) | (p[15] & 0xFF) << 8;
					playMask = (p[18] & 0xFF) | (p[19] & 0xFF) << 8;
					String start = String.format("%08d%06d", getInt(p, 20), getInt(p, 24));
					try {
						playTime = Math.max(new SimpleDateFormat("yyyyMMddHHmmss").parse(start).getTime(), firstRecording().getTime());
					} catch (java.text.ParseException e) {
						playTime = System.currentTimeMillis();
					}
					playFactor = playMode == 0x20 || playMode == 0x200 ? FACTORS[Math.min(5, p[16] & 0x7F)] : 1;
					hold = false;
					playing = playMode != 2;
					log("playback from " + start + " mode=" + Integer.toHexString(playMode) + " speed=" + (p[16] & 0x7F)
							+ " mask=" + Integer.toHexString(playMask));
				}
				else {
					log("playback stop");
				}
				break;
			}
			case 141: {
				hold = getInt(p, 12) == 0;
				break;
			}
			case 42: {
				log("keep-alive");
				break;
			}
			}
			return true;
		}

		/** Sends live media, audio and recorded moments, each when due, until the connection closes **/
		void stream()
		{
			long nextVideo = 0;
			long nextAudio = 0;
			long nextMoment = 0;
			int sample = 0;
			int lastMask = 0;
			try {
				while(!socket.isClosed()) {
					long now = System.currentTimeMillis();
					int mask = liveMask;
					if(mask != lastMask) {
						nextVideo = now;
						lastMask = mask;
					}
					if(mask != 0 && now >= nextVideo) {
						Date t = new Date(now);
						for(int ch = 0; ch < 16; ch++) {
							if((mask & (1 << ch)) != 0) {
								send(chunk(0x01, ch, picture(ch, t), t, false, liveSeq));
							}
						}
						nextVideo += 1000 / Math.max(1, liveFps);
					}
					int audio = audioChannel;
					if(mask != 0 && audio >= 0 && now >= nextAudio) {
						byte [] data = new byte [20 + 512];
						for(int i = 0; i < 512; i++, sample++) {
							data[20 + i] = (byte)(100 * Math.sin(2 * Math.PI * 440 * sample / 8000));
						}
						send(chunk(0x10, audio, data, new Date(now), false, liveSeq));
						nextAudio = Math.max(nextAudio, now - 64) + 64;
					}
					if(playing && !hold && now >= nextMoment) {
						sendMoment();
						nextMoment = now + MOMENT_MS;
					}
					Thread.sleep(2);
				}
			} catch (Exception e) {
				System.out.println("DVR stream ended: " + e);
			}
		}

		/** One recorded moment: a picture of each masked camera, then the marker, 2 past the recordings **/
		void sendMoment() throws IOException
		{
			Date t = new Date(playTime);
			boolean end = playTime > System.currentTimeMillis() || playTime < firstRecording().getTime();
			for(int ch = 0; ch < 16 && !end; ch++) {
				if((playMask & (1 << ch)) != 0) {
					send(chunk(0x01, ch, picture(ch, t), t, true, playSeq));
				}
			}
			byte [] marker = new byte [4];
			marker[0] = (byte)(end ? 2 : 0);
			send(chunk(0x01, 0, marker, t, true, playSeq));
			if(end) {
				playing = false;
				log("end of recordings");
			}
			playTime += ((playMode & 0x300) != 0 ? -1 : 1) * (long)MOMENT_MS * playFactor;
		}
	}
}
