/*
 * Collects one media record. DvrNetClient fills the header fields from the first file-data packet,
 * then appends each packet's payload to buffer until isComplete holds, and then hands the chunk to
 * the listener. parseDateTime builds a Date from a yyyyMMdd int and an HHmmss int.
 */
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Media Chunks
 */
public final class RecordChunk
{
    public ByteArrayOutputStream buffer;
    public int extraLength, channelId, flags, typeFlags, sourceId, dataSize, startDay, startTime, fileOffset;

    /** Constructor **/
    public RecordChunk(){
        channelId = -1;
        // dataSize and typeFlags keep their default 0 here, so a new chunk is never complete until
        // dataSize is set.
        fileOffset = startTime = startDay = sourceId = extraLength = 0;
        buffer = new ByteArrayOutputStream();
    }

    /** Return date given as day(yyyyMMdd), time(HHmmss) **/
    public static Date parseDateTime(int day, int time){
        try{
            String time6 = day + "";
            // Time 93005 splits into 9, 30 and 5, and zero-padding turns them into "093005".
            int tempTime = time / 10000;
            int tempTime2 = (time % 10000) / 100;
            int tempTime3 = time % 100;

            // HH
            if(tempTime < 10)
                time6 += "0";
            time6 += tempTime + "";

            // mm
            if(tempTime2 < 10)
                time6 += "0";
            time6 += tempTime2 + "";

            // ss
            if(tempTime3 < 10)
                time6 += "0";
            time6 += tempTime3 + "";

            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time6);
        }
        catch (ParseException e){
            // Unparseable input gives the current time, not null.
            return new Date();
        }
    }

    /** Reset previous Chunks **/
    public void reset(){
        dataSize = 0;
        typeFlags = 0;
        channelId = -1;
        fileOffset = startTime = startDay = sourceId = 0;
        buffer.reset();
    }

    // Create a Date from startDay and startTime
    public Date getStartDate(){
        return parseDateTime(startDay, startTime);
    }

    // Check if buffer has all data buffered
    boolean isComplete(){
        // A dataSize of 0 never completes. Whole payloads are appended, so the buffer may end up
        // larger than dataSize.
        if (dataSize > 0 && buffer.size() >= dataSize)
            return true;
        return false;
    }

    // ToString for debugging purpose
    @Override
    public String toString(){
        return "CHID:" + channelId + ", flags:" + flags + ", size:" + dataSize;
    }
}
