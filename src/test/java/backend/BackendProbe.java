package backend;

/**
 * Reads what the backend replacement keeps and no REST reply shows.
 */
public class BackendProbe {

    /** Whether the user of that line has not told the server of an unregistered SIP account. */
    public static boolean sipRegistered(Backend backend, String lineNumber) {
        synchronized (backend) {
            return backend.userByNumber(lineNumber).sipRegistered;
        }
    }
}
