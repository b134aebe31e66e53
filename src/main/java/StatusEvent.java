import java.util.EventObject;

/**
 * Event object to inform of status change
 */
public final class StatusEvent extends EventObject {
    /**
     * A numeric status code with its accompanying message text.
     */
    public int code;
    public String message;
    public StatusEvent(Object source, int code, String message) {
        super(source);
        this.code = code;
        this.message = message;
    }
}
