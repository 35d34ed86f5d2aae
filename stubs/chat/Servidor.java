package chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the chat server, which cannot be had here. It keeps the room and the private
 * connections and passes ChatProtocol messages as the client expects them, one thread a
 * connection. It never closes a client's socket: Escuchar keeps reading while its matar is true.
 * Start: java -cp target/classes chat.Servidor PORT
 */
public class Servidor extends Thread {

    // Room connections by nick, and inviters' private connections waiting for an answer, by
    // (inviter, invitee). Every message is handled under the class lock, so writes never mix.
    private static final Map<String, Servidor> sala = new LinkedHashMap<String, Servidor>();
    private static final Map<List<String>, Servidor> pendientes = new HashMap<List<String>, Servidor>();
    private final Socket s;
    private ObjectOutputStream oo;
    private String nick;
    private String invitado;
    private Servidor pareja;

    private Servidor(Socket s) {
        this.s = s;
    }

    public static void main(String args[]) throws IOException {
        atender(new ServerSocket(Integer.parseInt(args[0])));
    }

    public static void atender(ServerSocket ss) throws IOException {
        while (true) {
            new Servidor(ss.accept()).start();
        }
    }

    @Override
    public void run() {
        try {
            // The header goes out first: the client's ObjectInputStream waits for it.
            oo = new ObjectOutputStream(s.getOutputStream());
            ObjectInputStream oi = new ObjectInputStream(s.getInputStream());
            while (true) {
                ChatProtocol p = (ChatProtocol) oi.readObject();
                synchronized (Servidor.class) {
                    tratar(p);
                }
            }
        } catch (Exception ex) {
            // The client closed its socket, or sent what is not a message: it leaves as with type 3.
        }
        try {
            synchronized (Servidor.class) {
                salir();
            }
        } catch (InvalidMessageException ex) {
        }
    }

    private void tratar(ChatProtocol p) throws Exception {
        switch (p.getTipo()) {
            case 0:
                String n = p.getArg0();
                if (n.isEmpty() || sala.containsKey(n)) {
                    enviar(this, new ChatProtocol((byte) 0, ""));
                    break;
                }
                for (Servidor c : sala.values()) {
                    enviar(c, new ChatProtocol((byte) 5, n));
                }
                nick = n;
                sala.put(n, this);
                for (Servidor c : sala.values()) {
                    enviar(c, new ChatProtocol((byte) 0, n));
                }
                break;
            case 1:
                nick = p.getArg0();
                invitado = p.getArg1();
                pendientes.put(Arrays.asList(nick, invitado), this);
                enviar(sala.get(invitado), new ChatProtocol((byte) 1, nick, invitado));
                break;
            case 7:
                nick = p.getArg0();
                pareja = pendientes.remove(Arrays.asList(p.getArg1(), nick));
                if (pareja != null) {
                    pareja.pareja = this;
                }
                break;
            case 2:
                ChatProtocol m = new ChatProtocol((byte) 2, nick + ": " + p.getArg0());
                if (pareja != null || invitado != null) {
                    enviar(this, m);
                    enviar(pareja != null ? pareja : sala.get(invitado), m);
                } else {
                    for (Servidor c : sala.values()) {
                        enviar(c, m);
                    }
                }
                break;
            case 3:
                salir();
                break;
            case 4:
                enviar(this, new ChatProtocol((byte) 4, new Vector<String>(sala.keySet())));
                break;
            case 9:
                enviar(pendientes.remove(Arrays.asList(p.getArg1(), p.getArg0())), new ChatProtocol((byte) 9, p.getArg0(), p.getArg1()));
                break;
        }
    }

    /**
     * A room user leaves: the others get type 6. Private connections are not in the room.
     */
    private void salir() throws InvalidMessageException {
        if (nick != null && sala.get(nick) == this) {
            sala.remove(nick);
            for (Servidor c : sala.values()) {
                enviar(c, new ChatProtocol((byte) 6, nick));
            }
        }
    }

    private static void enviar(Servidor c, ChatProtocol m) {
        try {
            if (c != null) {
                c.oo.writeObject(m);
            }
        } catch (IOException ex) {
            // That client is gone; its own thread removes it.
        }
    }
}
