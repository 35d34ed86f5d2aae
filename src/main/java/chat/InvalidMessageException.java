package chat;

/**
 * Thrown when a ChatProtocol is built with arguments that its type does not take.
 */
public class InvalidMessageException extends Exception {

    public InvalidMessageException(byte tipo) {
        super("el tipo " + tipo + " no admite esos argumentos");
    }
}
