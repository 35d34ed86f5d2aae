/*
 * Holds one client connection to the chat server and the Chat window that uses it. The no-argument
 * constructor builds the main-room window and conectar joins the room; the other constructors open
 * a separate connection for a private chat, as inviter or as invitee. Every send writes a
 * ChatProtocol through oo, and matar is shared with the Escuchar reader thread: raised on each
 * connect, lowered before each close.
 */
package chat;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuperMain {

    public Chat c = null;
    public Socket s = null;
    public ObjectInputStream oi = null;
    public ObjectOutputStream oo = null;
    /**
     * Volatile because the Escuchar thread reads it on every loop turn; false marks a failing read
     * as an expected close.
     */
    public volatile boolean matar = true;
    private int num;

    /**
     * Builds the main-room window on the event dispatch thread and opens its first dialog; no
     * connection exists until conectar.
     */
    public SuperMain() {

        final SuperMain x = this;

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                c = new Chat(x);
                c.AbrirDialog1();
            }
        });

    }

    /**
     * Opens a private chat as inviter: conectarPriv connects and sends type 1, and the queued task
     * shows dialog 4 until Escuchar closes it on a confirmation, a cancellation or a type 9 reply.
     */
    public SuperMain(final String nick_propio, final String nick_destino, int puerto, final String ip) {

        final SuperMain x = this;
        System.out.println("Supermain2!!");
        s = new Socket();
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // A failed connect was logged and leaves oo null, so there is nothing to wait on.
                if (oo == null) {
                    return;
                }
                c = new Chat(x, nick_propio, nick_destino);
                c.AbrirDialog4();
            }
        });

        

        try {

            // The invited nick comes first, matching conectarPriv's parameter order.
            conectarPriv(nick_destino, nick_propio, ip, puerto);
        } catch (UnknownHostException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Accepts an invitation: conectarPrivack connects and sends type 7, and the queued task shows
     * the private window at once instead of a waiting dialog.
     */
    public SuperMain(final String nick_propio, final String nick_destino, int puerto, final String ip, int p) {

        final SuperMain x = this;
        System.out.println("Supermain2!!");
        s = new Socket();
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // A failed connect was logged and leaves oo null, so there is no chat to open.
                if (oo == null) {
                    return;
                }
                c = new Chat(x, nick_propio, nick_destino);
                c.setVisible(true);
                // This tells the inviter the invitation was accepted. Its Escuchar matches
                // "$$confirmacionpriv" and opens its window. It goes out once our window exists,
                // since our own Escuchar reads the echo and drives that window.
                MandarTexto("$$confirmacionpriv");
            }
        });



        try {
            conectarPrivack(nick_destino, nick_propio, ip, puerto);

        } catch (UnknownHostException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String args[]) {
        new SuperMain();


    }

    /**
     * Joins the main room: opens the streams, sends the nick and a user-list request, starts the
     * Escuchar reader and shows c, which the constructor's event task must already have set.
     */
    public void conectar(String nick, String ip, int puerto) throws UnknownHostException, IOException {
        s = new Socket();
        s.connect(new InetSocketAddress(ip, puerto));
        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();
        // Building the ObjectInputStream blocks until the server's stream header arrives, so this
        // order relies on the server writing its header first.
        oi = abrirEntrada(is);
        oo = new ObjectOutputStream(os);
        MandarNick(oo, nick);
        // Set after the handshake and before Escuchar starts, so a flag left false by desconectar
        // does not stop the new reader.
        matar = true;

        new Escuchar(this, oi, oo, nick, s);
        c.setVisible(true);

    }

//conexion privada iniciada por el cliente
    public void conectarPriv(String nick_destino, String nick, String ip, int puerto) throws UnknownHostException, IOException {
        s = new Socket();
        s.connect(new InetSocketAddress(ip, puerto));
        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();
        oi = abrirEntrada(is);
        oo = new ObjectOutputStream(os);
        try {

            // Our nick, then the invited one; an Escuchar that gets type 1 with someone else's
            // nick opens an invitation dialog for it.
            oo.writeObject(new ChatProtocol((byte) 1, nick, nick_destino));
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        matar = true;

        new Escuchar(this, oi, oo, nick, s);


    }

//conexion privada que acepta una invitacion
    public void conectarPrivack(String nick_destino, String nick, String ip, int puerto) throws UnknownHostException, IOException {
        s = new Socket();
        s.connect(new InetSocketAddress(ip, puerto));
        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();
        oi = abrirEntrada(is);
        oo = new ObjectOutputStream(os);
        try {

            oo.writeObject(new ChatProtocol((byte) 7, nick, nick_destino));
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        matar = true;

        new Escuchar(this, oi, oo, nick, s);


    }

    /**
     * Limits deserialization to a short list of classes; any other name fails with
     * InvalidClassException, an IOException that ends Escuchar's loop.
     */
    private static ObjectInputStream abrirEntrada(InputStream is) throws IOException {
        return new ObjectInputStream(is) {

            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Strips array markers down to the element name, e.g. "[Ljava.lang.String;"
                // becomes "java.lang.String" and "[[I" becomes "I".
                String nombre = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
                // One-letter names are primitives; java.lang classes pass only with no dot after
                // index 10, so java.lang.String passes and java.lang.reflect.Method does not.
                boolean admitida = nombre.length() <= 1
                        || nombre.startsWith("chat.")
                        || (nombre.startsWith("java.lang.") && nombre.indexOf('.', 10) < 0)
                        || nombre.equals("java.util.Vector");
                if (!admitida) {
                    throw new InvalidClassException(desc.getName(), "clase no admitida");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Leaves the main room and returns to the login dialog; exceptions from the close are dropped,
     * so an IOException there skips AbrirDialog1.
     */
    public void desconectar() {
        try {
            try {
                // Cerrar conexión
                oo.writeObject(new ChatProtocol((byte) 3));
            } catch (IOException ex) {
                // The connection may already be lost; it is closed all the same.
                Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
            }
            // matar goes false before the socket closes, so Escuchar's failing read ends the loop
            // quietly.
            matar = false;
            s.close();
            c.AbrirDialog1();

        } catch (IOException ex) {
        } catch (InvalidMessageException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Called from Escuchar on a type 9 reply; as in desconectar, matar drops before the close so
     * the reader stops quietly, then the window is disabled and hidden.
     */
    public void cerrarPriv() {
        // Cerrar conexión
        matar = false;
        try {
            s.close();
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        c.setEnabled(false);
        c.setVisible(false);

    }

    /**
     * Type 0 carries the nick and type 4 asks for users; Escuchar's case 4 stores the Vector that
     * its case 6 later edits.
     */
    public void MandarNick(ObjectOutputStream oo, String nick) {

        try {
            try {
                oo.writeObject(new ChatProtocol((byte) 0, nick));
                oo.writeObject(new ChatProtocol((byte) 4));
            } catch (InvalidMessageException ex) {
                Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }



    }

    /**
     * Also carries control words such as $$confirmacionpriv; Escuchar matches those only in the
     * form "nick: $$word".
     */
    public void MandarTexto(String s) {
        try {
            System.out.println(num);
            oo.writeObject(new ChatProtocol((byte) 2, s));
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void IniciarPrivado(String nick, String nick_destino) {
        try {
            oo.writeObject(new ChatProtocol((byte) 1, nick, nick_destino));
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void AceptarPrivado(String nick_propio, String nick_origen) {
        try {
            oo.writeObject(new ChatProtocol((byte) 7, nick_propio, nick_origen));
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * An Escuchar that receives type 9 closes dialog 4 and calls cerrarPriv.
     */
    public void CancelarPrivado(String nick_propio, String nick_origen) {
        try {
            oo.writeObject(new ChatProtocol((byte) 9, nick_propio, nick_origen));
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends type 3 like desconectar, but leaves matar, the socket and the window as they are.
     */
    public void Salir() {
        try {
            try {
                oo.writeObject(new ChatProtocol((byte) 3));
            } catch (IOException ex) {
                Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
