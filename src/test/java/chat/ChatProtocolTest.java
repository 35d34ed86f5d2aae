/*
 * Checks both halves of ChatProtocol's contract with JUnit 4: constructors refuse a type whose
 * argument shape is wrong, and getters refuse a field the message lacks.
 */
package chat;

import static org.junit.Assert.assertThrows;

import java.util.Vector;
import org.junit.Test;

/**
 * The message rules that every job rests on.
 */
public class ChatProtocolTest {

    @Test
    public void cadaTipoTomaSoloSusArgumentos() {
        assertThrows(InvalidMessageException.class, () -> new ChatProtocol((byte) 2));
        assertThrows(InvalidMessageException.class, () -> new ChatProtocol((byte) 3, "ana"));
        assertThrows(InvalidMessageException.class, () -> new ChatProtocol((byte) 2, "ana", "bea"));
        // Type 5 takes one string, so a Vector is refused even though type 4 accepts one.
        assertThrows(InvalidMessageException.class, () -> new ChatProtocol((byte) 5, new Vector()));
    }

    @Test
    public void unMensajeSinArgumentoNoLoDa() {
        assertThrows(InappropriateMethodException.class, () -> new ChatProtocol((byte) 3).getArg0());
        assertThrows(InappropriateMethodException.class, () -> new ChatProtocol((byte) 2, "hola").getVect());
    }
}
