package app.sink;

/**
 * Consumes values and discards them.
 */
public class NullSink {
    
    /**
     * Never reads or stores the argument; any value, including null, is accepted.
     */
    public static void consume(Object tag) {
        // intentional: do nothing
    }
}
