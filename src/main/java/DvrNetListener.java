/*
 * Callbacks that DvrNetClient makes to report its state and the packets it parses. Parsing
 * callbacks run on the client's reader thread. For every dispatched packet, the matching handler's
 * callback fires first and onPacket fires last.
 */
import java.util.Date;
import java.util.Hashtable;

/**
 * DvrNetListener Class
 */
public interface DvrNetListener
{
    void onConnected(DvrNetClient client);
    void onNetError(DvrNetClient client, String description);
    // Request + data parsers
    void onPacket(DvrNetClient client, int size);
    void onResolution(DvrNetClient client, int width, int height);
    void onShortInfo(DvrNetClient client, int val);
    void onStringTable(DvrNetClient client, Hashtable table);
    void onMessage(DvrNetClient client, int source, String message);
    /**
     * The client passes its modelCode (byte 12) as channel and byte 15, sign-extended, as chstate.
     */
    void onChannelInfo(DvrNetClient client, int channel, int flags, int chstate, int length, int yrec);
    void onRecordList(DvrNetClient client, Date start, Date end, int flags, int[] recordedDays);
    void onMediaChunk(DvrNetClient client, RecordChunk chunk);
    void onEndOfStream(DvrNetClient client);
    void onZoneInfo(DvrNetClient client, PrivacyZone zone);
}
