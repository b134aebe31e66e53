import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DVR network client: sends command packets and parses replies on a reader thread.
 */
public class DvrNetClient implements Runnable
{
	private Socket socket;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;
	private Thread readerThread;

	boolean debug = false; // Enable to print errors and stack traces
	boolean eofReached;
	int streamType;
	int modelCode;
	int closeCode;
	int recordOffset;

	private Vector errorMessages;
	private volatile boolean running;
	private int sendSeq;
	private byte[] sendBuffer;
	private byte[] receiveBuffer;
	private RecordChunk pendingChunk;
	private int fileFlags;
	private int receivedBytes;
	private int expectedPayload;
	final byte[] trailerBytes = new byte[40]; // trailing padding
	
	boolean connected;
	public DvrNetListener listener;

	private void logError(String text, Exception ex){
		if(debug){
	        System.out.println(text+":"+ex);
	        ex.printStackTrace();
		}
    }

	
	/** Constructor **/
	public DvrNetClient(DvrNetListener eventListener)
	{
		this.listener = eventListener;
		this.modelCode = 0;
		this.closeCode = 0;
		this.recordOffset = 0;
		this.streamType = 1;

		this.eofReached = false;
		this.connected = false;
		this.receivedBytes = 0;
		this.expectedPayload = 0;
		this.receiveBuffer = new byte[256*1024];
		this.pendingChunk = null;
		this.sendBuffer = new byte[15 + 255 + 255]; // the login: user and password of up to 255 bytes each
		this.fileFlags = -1;
		this.sendSeq = 0;
		this.socket = null;
		this.running = false;

		// Initialize Error Message List
		this.errorMessages = new Vector<String>(20);
		this.errorMessages.add("Success");
		this.errorMessages.add("Authentication failed");
		this.errorMessages.add("Invalid channel request");
		this.errorMessages.add("The file has corrupted");
		this.errorMessages.add("Invalid file request");
		this.errorMessages.add("Host is out of memory");
		this.errorMessages.add("Host I/O errors");
		this.errorMessages.add("End of file request");
		this.errorMessages.add("Invalid directory request");
		this.errorMessages.add("Invalid command request");
		this.errorMessages.add("Request not allowed");
		this.errorMessages.add("Unknown I/O errors");
		this.errorMessages.add("No more data");
		this.errorMessages.add("Host is in playback");
		this.errorMessages.add("Host is busy");
		this.errorMessages.add("Host has no space");
		this.errorMessages.add("Invalid device request");
	}
	
	
	/** Returns Current Send Sequence Number **/
	public int getSendSeq()
	{
		return sendSeq;
	}

	/** Packet header: payload length, marker, command, sequence, total size **/
	// Builds packet header, optionally advancing the sequence number
	private void buildHeader(int command, int size, boolean incr)
	{
		if (incr)
			sendSeq = (sendSeq + 1) % 127;
		sendBuffer[0] = (byte)(((size - 4) >> 24) & 0xFF);
		sendBuffer[1] = (byte)(((size - 4) >> 16) & 0xFF);
		sendBuffer[2] = (byte)(((size - 4) >> 8) & 0xFF);
		sendBuffer[3] = (byte)(((size - 4) >> 0) & 0xFF);

		sendBuffer[4] = 0;
		sendBuffer[5] = (byte)0xA1;

		sendBuffer[6] = (byte)(command & 0xFF);
		sendBuffer[7] = 0;
		sendBuffer[8] = (byte)(sendSeq & 0xFF);
		sendBuffer[9] = (byte)((size >> 0) & 0xFF);
		sendBuffer[10] = (byte)(size >> 8 & 0xFF);
		sendBuffer[11] = (byte)(size >> 16 & 0xFF);
	}
	
	// Prepares packet header without advancing the sequence number
	private void prepareHeader(int command, int size)
	{
		buildHeader(command, size, false);
	}

	// Prepares a header-only packet with command 0
	private void sendKeepAlive()
	{
		prepareHeader(0, 12);
	}

	/** Prints the first header bytes **/
	private void dumpBytes(byte[] data)
	{
		System.out.println("---------------------");
		for (int i=0; i<12 && i<data.length; i++)
			System.out.println("["+i+":"+Integer.toHexString(data[i] & 0xFF)+"]");
	}
	
	/** open Socket Connection **/
	public void connect(String address, int port)
	{
		if (connected)
			disconnect();
		try{
			socket = new Socket(InetAddress.getByName(address.trim()), port);
			if (socket == null){
				connected = false;
				if (listener != null)
					listener.onNetError(this, "Socket Open Error");
				return;
			}
			// Get a Input and Output stream
			inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			if (inputStream == null || outputStream == null){
				// Always close all
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				socket.close();
				if (listener != null)
					listener.onNetError(this, "Input/Output Error");
				return;
			}
			// Properly connected and create a thread
			connected = true;
			running = true;
			readerThread = new Thread(this);
			readerThread.start();
			if (listener != null)
				listener.onConnected(this);
		}
		catch(Exception ex){
			try{
				if (socket != null)
					socket.close();
			}
			catch(IOException closeEx){
				logError("Connection Error", closeEx);
			}
			if (listener != null)
				listener.onNetError(this, ex.getLocalizedMessage());
			logError("Connection Error", ex);
		}
	}

	/** Close Socket Connection **/
	public void disconnect()
	{
		if (!connected)
			return;
		connected = false;
		running = false;
		try{
			inputStream.close();
			outputStream.close();
			socket.close();
			readerThread.join(1000);
			readerThread = null;
			inputStream = null;
			outputStream = null;
			socket = null;
		}
		catch(Exception ex){
			if (listener != null)
				listener.onNetError(this, "Socket Close Error");
			logError("closeConnection", ex);
		}
	}

	/** Send Login Packet  **/
	// 13:[username length] 14:[password length] 15:[username] +n:[password]
	public synchronized void sendLogin(String username, String password) throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 15;
		byte[] uid = username.getBytes();
		System.arraycopy(uid, 0, sendBuffer, cmdSize, uid.length);
		sendBuffer[13] = (byte)(uid.length & 0xFF);
		cmdSize += uid.length;

		byte[] pwd = password.getBytes();
		System.arraycopy(pwd, 0, sendBuffer, cmdSize, pwd.length);
		sendBuffer[14] = (byte)(pwd.length & 0xFF);
		cmdSize += pwd.length;

		prepareHeader(1, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Sends a one-byte command (40) **/
	public synchronized void sendCommandByte(int cmd) throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 13;
		sendBuffer[12] = (byte)(cmd & 0xFF);
		prepareHeader(40, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Requests a channel stream, returns the new sequence number **/
	// 12-13:[channel mask] 14:[frames per second] 16:[stream mode] 17:[channel]
	public synchronized int requestChannel(int channel, int streamMode, int channelMask, int framesPerSecond) throws IOException{
		if (outputStream == null)
			return 0;
		int cmdSize = 20;

		this.streamType = framesPerSecond;
		if ((eofReached || this.modelCode == 4  || this.modelCode == 7 || this.modelCode == 0x12 || this.modelCode == 0x11 || this.modelCode == 0x10)){
			// Short form: channel mask and frames per second only
			cmdSize = 16;
			sendBuffer[12] = (byte)((channelMask >> 0) & 0xFF);
			sendBuffer[13] = (byte)((channelMask >> 8) & 0xFF);
			sendBuffer[14] = (byte)(framesPerSecond & 0xFF);
			sendBuffer[15] = 0;
			buildHeader(3, cmdSize, true);
		}
		else{
			// Long form with channel and stream mode
			sendBuffer[12] = (byte)((channelMask >> 0) & 0xFF);
			sendBuffer[13] = (byte)((channelMask >> 8) & 0xFF);
			sendBuffer[14] = (byte)(framesPerSecond & 0xFF);
			sendBuffer[15] = 0;
			sendBuffer[16] = (byte)streamMode;
			sendBuffer[17] = (byte)channel;
			sendBuffer[18] = 0;
			sendBuffer[19] = 3;
			// Go ahead with seq
			buildHeader(135, cmdSize, true);
		}
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
		return sendSeq;
	}

	/** Sends a one-byte command (6) **/
	public synchronized void sendControlByte(int cmd) throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 13;
		sendBuffer[12] = (byte)(cmd & 0xFF);
		prepareHeader(6, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}
	/** Parameters: byte [1-4] **/
	public synchronized void sendFourByteCommand(int cmd, int p1, int p2, int p3) throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 18;
		sendBuffer[12] = (byte)(cmd & 0xFF);
		sendBuffer[13] = (byte)(p1 & 0xFF);
		sendBuffer[14] = (byte)(p2 & 0xFF);
		sendBuffer[15] = (byte)(p3 & 0xFF);
		sendBuffer[16] = 0;
		sendBuffer[17] = 0;
		prepareHeader(8, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}
	/** Parameters: Short (0-0xFFFF) **/
	public synchronized void sendShortValue(int value) throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 14;
		sendBuffer[12] = (byte)((value >> 0) & 0xFF);
		sendBuffer[13] = (byte)((value >> 8) & 0xFF);
		prepareHeader(4, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Sends command 28 with four zero bytes **/
	public synchronized void sendModelInfoRequest() throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 16;
		byte[] bb = new byte[4];
		sendBuffer[12] = bb[0];
		sendBuffer[13] = bb[1];
		sendBuffer[14] = bb[2];
		sendBuffer[15] = bb[3];
		prepareHeader(28, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Sends header-only command 46 **/
	public synchronized void sendCameraNamesRequest()throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 12;
		prepareHeader(46, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}
	/** Sends header-only command 42 **/
	public synchronized void sendHeartbeat()throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 12;
		prepareHeader(42, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Send 3 byte CMD **/
	public synchronized void sendThreeByteCommand(int cmd, int param1, int param2)throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 16;
		sendBuffer[12] = (byte)(cmd & 0xFF);
		sendBuffer[13] = (byte)(param1 & 0xFF);
		sendBuffer[14] = (byte)(param2 & 0xFF);
		sendBuffer[15] = 0;
		prepareHeader(61, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Sends header-only command 62 **/
	public synchronized void sendCancelRequest()throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 12;
		prepareHeader(62, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Sends command 149 with a new sequence number, repeated at byte 13 **/
	public synchronized void sendRecordSettings(int channelId, int startTime, int endTime, int resolution, int frames, int pci, int quality, int streamType)
			throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 30;
		sendBuffer[12] = (byte)(channelId & 0xFF);
		sendBuffer[14] = (byte)((pci >> 0) & 0xFF);
		sendBuffer[15] = (byte)((pci >> 8) & 0xFF);
		sendBuffer[16] = (byte)(quality & 0xFF);
		sendBuffer[17] = (byte)(frames & 0xFF);
		sendBuffer[18] = (byte)((resolution >> 0) & 0xFF);
		sendBuffer[19] = (byte)((resolution >> 8) & 0xFF);
		sendBuffer[20] = (byte)((startTime >> 0) & 0xFF);
		sendBuffer[21] = (byte)((startTime >> 8) & 0xFF);
		sendBuffer[22] = (byte)((startTime >> 16) & 0xFF);
		sendBuffer[23] = (byte)((startTime >> 24) & 0xFF);
		sendBuffer[24] = (byte)((endTime >> 0) & 0xFF);
		sendBuffer[25] = (byte)((endTime >> 8) & 0xFF);
		sendBuffer[26] = (byte)((endTime >> 16) & 0xFF);
		sendBuffer[27] = (byte)((endTime >> 24) & 0xFF);
		sendBuffer[28] = 0;
		sendBuffer[29] = (byte)streamType;
		buildHeader(149, cmdSize, true);
		sendBuffer[13] = (byte)(sendSeq & 0xFF);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	/** Sends record settings with default values **/
	public void sendDefaultSettings() throws IOException{
		sendRecordSettings(0, 0, 0, 65535, 255, 0, 0, 0);
	}

	/** Sends a four-byte value (command 141) **/
	public synchronized void sendIntValue(int value)throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 20;
		sendBuffer[12] = (byte)((value >> 0) & 0xFF);
		sendBuffer[13] = (byte)((value >> 8) & 0xFF);
		sendBuffer[14] = (byte)((value >> 16) & 0xFF);
		sendBuffer[15] = (byte)((value >> 24) & 0xFF);
		sendBuffer[16] = 0;
		sendBuffer[17] = 0;
		sendBuffer[18] = 0;
		sendBuffer[19] = 0;
		prepareHeader(141, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}
	
	/** Sends command 150 with four zero bytes **/
	public synchronized void sendQuery() throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 16;
		sendBuffer[12] = 0;
		sendBuffer[13] = 0;
		sendBuffer[14] = 0;
		sendBuffer[15] = 0;
		prepareHeader(150, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}
	
	/** Sends a one-byte value (command 172) **/
	public synchronized void sendAckByte(int value)throws IOException{
		if (outputStream == null)
			return;
		int cmdSize = 16;
		sendBuffer[12] = (byte)((value >> 0) & 0xFF);
		sendBuffer[13] = 0;
		sendBuffer[14] = 0;
		sendBuffer[15] = 0;
		prepareHeader(172, cmdSize);
		outputStream.write(sendBuffer, 0, cmdSize);
		outputStream.flush();
	}

	@Override
	public void run()
	{
		while (running){
			try{
				if (inputStream == null){
					Thread.sleep(1000);
					continue;
				}
				// Receiving left over packets
				if (expectedPayload != 0){
					readPayload(expectedPayload - receivedBytes);
					if (expectedPayload == receivedBytes){
						dispatchPacket(receivedBytes);
						receivedBytes = 0;
						expectedPayload = 0;
					}
					continue;
				}
				// Attempt to get remaining header data
				int read = inputStream.read(receiveBuffer, receivedBytes, 6 - receivedBytes);
				if (read < 0)
					throw new EOFException("Connection closed by the DVR");
				if (read <= 0){
					Thread.sleep(10);
					continue;
				}
				receivedBytes += read;
				if (receivedBytes != 6){
					Thread.sleep(5);
					continue;
				}
				// Calculate Data Length (Big Endian)
				int packetSize = (receiveBuffer[3] & 0xff) | ((receiveBuffer[2] << 8) & 0xff00) | ((receiveBuffer[1] << 16) & 0xff0000)
						| ((receiveBuffer[0] << 24) & 0xff000000);
				packetSize += 4;
				int command = receiveBuffer[5] & 0xFF;
				// Switch valid Command
				switch (command){
					case 1:
						System.out.println("<<< NET Alive");
						break;
					case 17:
						// The error code follows the 6 bytes read so far
						readPayload(packetSize - 6);
						receivedBytes = 0;
						closeCode = receiveBuffer[7] & 0xFF;
						if (listener != null)
							listener.onNetError(this, (closeCode >= errorMessages.size() ? "Unknown Error" : (String)errorMessages
									.elementAt(closeCode)));
						System.out.println("<<< NET CLOSED:" + closeCode);
						running = false;
						break;
					case 161:
						if (packetSize > 6 && packetSize < receiveBuffer.length){
							// Try to get full packet
							readPayload(packetSize - 6);
							if (packetSize == receivedBytes){
								this.closeCode = receiveBuffer[7] & 0xFF;
								dispatchPacket(receivedBytes);
								receivedBytes = 0;
								expectedPayload = 0;
							}
							else{
								// We have more data or incomplete packet. let's hangon!
								expectedPayload = packetSize;
							}
						}
						break;
					default:
						System.out.println("<<<NET Unknown Packet:" + Integer.toHexString(command) + ", size:" + packetSize);
				}
				// A packet that no case above read stays at its header: skip its payload
				if (receivedBytes == 6){
					inputStream.skipBytes(packetSize - 6);
					receivedBytes = 0;
				}
				Thread.sleep(2);
			}
			catch (IOException ex){
				if (listener != null && running)
					listener.onNetError(this, ex.getLocalizedMessage());
				logError("IO ERROR", ex);
				// the connection is lost: reading it again only fails again
				running = false;
			}
			catch (Exception ex){
				if (listener != null)
					listener.onNetError(this, ex.getLocalizedMessage());
				logError("ERROR", ex);
			}
		}
	}

	// Attempts to read remaining data from the given length
	private void readPayload(int length) throws IOException{
		while (length > 0){
			int chunk = length > 32768 ? 32768 : length;
			int read = inputStream.read(receiveBuffer, receivedBytes, chunk);
			if (read < 0)
				throw new EOFException("Connection closed by the DVR");
			if (read <= 0)
				break;
			length -= read;
			receivedBytes += read;
			if (read != chunk)
				break;
		}
	}

	/** Extracts Screen Dimensions in <PACKET> **/
	private void handleSizeInfo(int size){
		// Get actual View Size Info [22,23] and [24,25]
		int fx = (receiveBuffer[22] & 0xff) | ((receiveBuffer[23] & 0xff) << 8);
		int fy = (receiveBuffer[24] & 0xff) | ((receiveBuffer[25] & 0xff) << 8);
		if (listener != null)
			listener.onResolution(this, fx, fy);
	}
	/** Extracts Short Value <PACKET> **/
	private void handleShortInfo(int size){
		// Get actual Short Info [12,13]
		int value = (receiveBuffer[12] & 0xff) | ((receiveBuffer[13] & 0xff) << 8);
		if (listener != null)
			listener.onShortInfo(this, value);
	}

	/** Handle string table chunk sent from server **/
	private void handleStringTable(int size){
		// Each Chunk offset starts at 12 and continue every 16 bytes
		// up to 16 chunks (each 16 bytes) (+28)
		Hashtable stringTable = new Hashtable<String, String>(16);
		byte[] buffer = new byte[17];
		for (int i = 0; i < 16 && 28 + (i * 16) < size; i++){
			StringBuffer sb = new StringBuffer();
			System.arraycopy(receiveBuffer, 12 + (i * 16), buffer, 0, 16);
			try{
				Reader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer), "UTF-8"));
				int ch = 0;
				while ((ch = reader.read()) > -1){
					sb.append((char)ch);
				}
				reader.close();
			}
			catch (IOException ignore){
				// Got failed try manual mode
				for (int j = 0; j < buffer.length && buffer[j] != 0; j++){
					sb.append((char)buffer[j]);
				}
			}
			sb.trimToSize();
			stringTable.put("" + i, sb.toString().trim());
		}

		if (listener != null)
			listener.onStringTable(this, stringTable);
	}

	/** Handle Command Source + Description Text **/
	private void handleMessage(int size){
		// Byte 12 contains Source ID
		int source = receiveBuffer[12] & 0xff;
		// Byte 13 contains length of description, starts from byte 14
		int len = (receiveBuffer[13] & 0xff) + 14;
		if (len > size)
			len = size;
		StringBuffer description = new StringBuffer();
		// Let us parse the description
		for (int i = 14; i < len && receiveBuffer[i] != 0; i++){
			description.append((char)receiveBuffer[i]);
		}
		description.trimToSize();
		if (listener != null)
			listener.onMessage(this, source, description.toString());
	}

	/** Handle channel info packet **/
	private void handleChannelInfo(int size){
		this.modelCode = receiveBuffer[12] & 0xff;
		int cc = receiveBuffer[14] & 0xff;
		byte fh = receiveBuffer[15];
		// Little endian int at bytes 44-47
		int sl = (receiveBuffer[44] & 0xff) | ((receiveBuffer[45] & 0xff) << 8) | ((receiveBuffer[46] & 0xff) << 16)
				| ((receiveBuffer[47] & 0xff) << 24);
		int ac = receiveBuffer[73] & 0xff;
		if (listener != null)
			listener.onChannelInfo(this, modelCode, cc, fh, sl, ac);
	}

	/** Sends Record List/Day to the listener **/
	private void handleRecordList(int size){
		// Parse Start/End Day and Time
		int sd = (receiveBuffer[12] & 0xff) | ((receiveBuffer[13] & 0xff) << 8) | ((receiveBuffer[14] & 0xff) << 16)
				| ((receiveBuffer[15] & 0xff) << 24);
		int st = (receiveBuffer[16] & 0xff) | ((receiveBuffer[17] & 0xff) << 8) | ((receiveBuffer[18] & 0xff) << 16)
				| ((receiveBuffer[19] & 0xff) << 24);
		int ed = (receiveBuffer[20] & 0xff) | ((receiveBuffer[21] & 0xff) << 8) | ((receiveBuffer[22] & 0xff) << 16)
				| ((receiveBuffer[23] & 0xff) << 24);
		int et = (receiveBuffer[24] & 0xff) | ((receiveBuffer[25] & 0xff) << 8) | ((receiveBuffer[26] & 0xff) << 16)
				| ((receiveBuffer[27] & 0xff) << 24);
		// Get Flags
		int flags = (receiveBuffer[28] & 0xff);
		Date startDate = RecordChunk.parseDateTime(sd, st);
		Date endDate = RecordChunk.parseDateTime(ed, et);
		int[] recordedDays = null;
		if (size > 32){
			// One yyyyMMdd int per recorded day
			int tmpSize = size - 32;
			int offset = 0;
			recordedDays = new int[tmpSize / 4];
			int index = 0;
			while (index < recordedDays.length){
				recordedDays[index] = (receiveBuffer[32 + offset] & 0xff) | ((receiveBuffer[33 + offset] & 0xff) << 8)
						| ((receiveBuffer[34 + offset] & 0xff) << 16) | ((receiveBuffer[35 + offset] & 0xff) << 24);
				offset += 4;
				index++;
			}
		}
		if (listener != null)
			listener.onRecordList(this, startDate, endDate, flags, recordedDays);
	}

	/** Collects media data from <PACKET> into a chunk **/
	private void handleFileData(int size){
		if (pendingChunk == null){
			fileFlags = receiveBuffer[12] & 0xFF;
			// Only start a chunk when flag 0x01 or 0x10 is set
			if ((fileFlags & 0x01) != 0x01 && (fileFlags & 0x10) != 0x10)
				return;
			pendingChunk = new RecordChunk();
			pendingChunk.reset();
		}
		if (pendingChunk.channelId < 0){
			pendingChunk.typeFlags = fileFlags;
			pendingChunk.channelId = receiveBuffer[14] & 0xFF;
			pendingChunk.flags = receiveBuffer[15] & 0xFF;
			pendingChunk.sourceId = receiveBuffer[37] & 0xFF;
			pendingChunk.extraLength = 0;
			if ((fileFlags & 0x40) != 0){
				if ((receiveBuffer[36] & 0xFF) != 0)
					pendingChunk.typeFlags |= 0x8000;
				pendingChunk.extraLength = receiveBuffer[39] & 0xFF;
			}
			for (int i = 0; i < 4; i++){
				int shift = (8 * i);
				int stime = receiveBuffer[24 + i] & 0xFF;
				pendingChunk.startTime |= (stime << shift);
				int sday = receiveBuffer[28 + i] & 0xFF;
				pendingChunk.startDay |= (sday << shift);
				int bf = receiveBuffer[16 + i] & 0xFF;
				pendingChunk.dataSize |= (bf << shift);
			}
			if ((fileFlags & 0x40) != 0){
				pendingChunk.fileOffset = (receiveBuffer[32] & 0xff) | ((receiveBuffer[33] & 0xff) << 8) | ((receiveBuffer[34] & 0xff) << 16)
						| ((receiveBuffer[35] & 0xff) << 24);
			}
			else if ((fileFlags & 0x80) != 0){
				pendingChunk.fileOffset = (receiveBuffer[32] & 0xff) | ((receiveBuffer[33] & 0xff) << 8);
			}
			else{
				// No offset in the packet: advance the running offset by stream type
				int tempOffset = streamType == 1 ? 60 : 4;
				pendingChunk.fileOffset = recordOffset + tempOffset;
				recordOffset += tempOffset;
			}
		}
		// Data starts at byte 40 when flag 0x40 or 0x80 is set, else at byte 32
		int dataStart = (fileFlags & 0xC0) != 0 ? 40 : 32;
		if (size > dataStart)
			pendingChunk.buffer.write(receiveBuffer, dataStart, size - dataStart);

		// Check if this is last chunk
		if (pendingChunk.isComplete()){
			// Add Last padding
			pendingChunk.buffer.write(trailerBytes, 0, trailerBytes.length);
			if (listener != null)
				listener.onMediaChunk(this, pendingChunk);
			pendingChunk = null;
		}
	}

	/** Signal End of Stream in <PACKET> **/
	private void handleEndOfStream(int size){
		eofReached = true;
		if (listener != null)
			listener.onEndOfStream(this);
	}
	/** Reports the zone in <PACKET> **/
	private void handleZoneInfo(int size){
		PrivacyZone zone = new PrivacyZone(receiveBuffer);
		if (listener != null)
			listener.onZoneInfo(this, zone);
	}

	// Finds matching packet and msgType and calls packet parsers
	private void dispatchPacket(int size){
		int command = receiveBuffer[6] & 0xff;
		switch (command){
			case 29:
				handleChannelInfo(size);
				break;
			case 2:
				handleSizeInfo(size);
				break;
			case 5:
				handleShortInfo(size);
				break;
			case 47:
				handleStringTable(size);
				break;
			case 7:
				handleMessage(size);
				break;
			case 41:
				handleFileData(size);
				break;
			case 135:
				handleEndOfStream(size);
				break;
			case 151:
				handleRecordList(size);
				break;
			case 173:
				handleZoneInfo(size);
				break;
		}
		if (listener != null)
			listener.onPacket(this, size);
	}
}
