package streetview;

/**
 * Unchecked error about a database object left open. Callers catch it around local database
 * reads.
 */
public class DatabaseObjectNotClosedException extends RuntimeException {

    public DatabaseObjectNotClosedException(String message) {
        super(message);
    }
}
