package chat;

/**
 * Thrown when a ChatProtocol is asked for an argument that its type does not carry.
 */
public class InappropriateMethodException extends Exception {

    public InappropriateMethodException(byte tipo) {
        super("el tipo " + tipo + " no lleva ese argumento");
    }
}
