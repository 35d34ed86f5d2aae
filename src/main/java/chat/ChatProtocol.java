/*
 * Defines the one serializable message type: a type byte plus either up to two strings or a
 * Vector. Each constructor sets its fields and then checks the type against the argument shape,
 * throwing InvalidMessageException on a mismatch. Each getter treats a null field as absent and
 * throws InappropriateMethodException.
 */
package chat;

import java.io.Serializable;
import java.util.Vector;

/**
 * One message between client and server. The type decides which arguments it carries: 3 and 4
 * none, 0, 2, 5 and 6 one string, 1, 7 and 9 two strings, and 4 the user list. Its fields are only
 * the classes that SuperMain.abrirEntrada admits.
 */
public class ChatProtocol implements Serializable {

    private final byte tipo;
    private String arg0;
    private String arg1;
    private Vector vect;

    public ChatProtocol(byte tipo) throws InvalidMessageException {
        this.tipo = tipo;
        // Fields are assigned before the check so the exception can name the type. Type 4 passes
        // here and with a Vector, so (byte) 4 alone is valid while (byte) 5 alone throws.
        comprobar(tipo == 3 || tipo == 4);
    }

    public ChatProtocol(byte tipo, String arg0) throws InvalidMessageException {
        this.tipo = tipo;
        this.arg0 = arg0;
        comprobar(tipo == 0 || tipo == 2 || tipo == 5 || tipo == 6);
    }

    public ChatProtocol(byte tipo, String arg0, String arg1) throws InvalidMessageException {
        this.tipo = tipo;
        this.arg0 = arg0;
        this.arg1 = arg1;
        comprobar(tipo == 1 || tipo == 7 || tipo == 9);
    }

    public ChatProtocol(byte tipo, Vector vect) throws InvalidMessageException {
        this.tipo = tipo;
        this.vect = vect;
        comprobar(tipo == 4);
    }

    private void comprobar(boolean valido) throws InvalidMessageException {
        if (!valido) {
            throw new InvalidMessageException(tipo);
        }
    }

    public byte getTipo() {
        return tipo;
    }

    /**
     * Presence is judged only by null: a type 2 message built with a null string passes its
     * constructor, but this getter throws, while an empty string is returned like any other.
     */
    public String getArg0() throws InappropriateMethodException {
        if (arg0 == null) {
            throw new InappropriateMethodException(tipo);
        }
        return arg0;
    }

    public String getArg1() throws InappropriateMethodException {
        if (arg1 == null) {
            throw new InappropriateMethodException(tipo);
        }
        return arg1;
    }

    public Vector getVect() throws InappropriateMethodException {
        if (vect == null) {
            throw new InappropriateMethodException(tipo);
        }
        return vect;
    }
}
