/*
 * Drives clients end to end. A Servidor accepts on a free loopback port in a daemon thread; each
 * test builds SuperMain instances, clicks their buttons on the event thread, and polls until
 * windows, dialogs, list and transcript reach the expected state. Helpers build from finding
 * buttons and polling up to whole steps: connect, enter the room, invite, accept. No test closes
 * its clients, so windows and connections build up in one JVM.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.ListModel;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job, through the real windows against the server stand-in on 127.0.0.1. Every test
 * uses its own nicks, since the stand-in keeps one room for them all.
 */
public class ChatTest {

    /**
     * Set once before any test; every client connects to this port.
     */
    static int puerto;

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        puerto = ss.getLocalPort();
        Thread t = new Thread(() -> {
            try {
                Servidor.atender(ss);
            } catch (Exception ex) {
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
    }

    static void esperar(BooleanSupplier condicion) throws Exception {
        // Polls every 20 ms and fails after 10000 ms; the condition is read from the test thread,
        // not the event thread.
        for (long fin = System.currentTimeMillis() + 10000; !condicion.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > fin) {
                fail("no lleg\u00f3 a cumplirse");
            }
        }
    }

    /**
     * Depth-first search by button text through nested containers, returning the first match or
     * null.
     */
    static AbstractButton boton(Container c, String nombre) {
        for (Component h : c.getComponents()) {
            AbstractButton b = h instanceof AbstractButton && nombre.equals(((AbstractButton) h).getText())
                    ? (AbstractButton) h : h instanceof Container ? boton((Container) h, nombre) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    static void pulsar(Container c, String nombre) throws Exception {
        final AbstractButton b = boton(c, nombre);
        // invokeAndWait returns once the listeners have run, so their direct effects are visible
        // at once; effects that depend on server replies still need esperar.
        EventQueue.invokeAndWait(() -> b.doClick());
    }

    static void escribir(Chat c, String s) throws Exception {
        c.entrada.setText(s);
        pulsar(c, "Enviar");
    }

    static boolean lee(Chat c, String linea) {
        return c.texto.getText().contains(linea + "\n");
    }

    static boolean enLista(SuperMain sm, String nick) {
        ListModel m = sm.c.lista.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            if (nick.equals(m.getElementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a live Escuchar thread tied to this SuperMain; it returns false once the reader
     * has ended.
     */
    static boolean escucha(SuperMain sm) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof Escuchar && ((Escuchar) t).sm == sm) {
                return true;
            }
        }
        return false;
    }

    /** Starts a client as main does and connects it from Dialog1. */
    static SuperMain conectar(String nick) throws Exception {
        final SuperMain sm = new SuperMain();
        // The window appears asynchronously, so the helper waits for both sm.c and Dialog1 before
        // typing; it does not wait for the server's answer.
        esperar(() -> sm.c != null && sm.c.dialog1.isVisible());
        sm.c.campoNick.setText(nick);
        sm.c.campoIp.setText("127.0.0.1");
        sm.c.campoPuerto.setText("" + puerto);
        pulsar(sm.c.dialog1, "Conectar");
        return sm;
    }

    static SuperMain entrar(String nick) throws Exception {
        final SuperMain sm = conectar(nick);
        // Entry counts only once Dialog1 is hidden and the own nick shows in the list, meaning the
        // server accepted it.
        esperar(() -> !sm.c.dialog1.isVisible() && enLista(sm, nick));
        return sm;
    }

    /**
     * Private windows are not reachable from the test's SuperMain, so all open windows are
     * searched by title, own nick and ownership.
     */
    static Chat ventanaPrivada(String nick, String otro) throws Exception {
        final Chat[] hallada = new Chat[1];
        esperar(() -> {
            for (Window w : Window.getWindows()) {
                // sm.c is set once the window is built.
                if (w instanceof Chat && ("Privado con " + otro).equals(((Chat) w).getTitle())
                        && nick.equals(((Chat) w).nick) && ((Chat) w).sm.c == w) {
                    hallada[0] = (Chat) w;
                }
            }
            return hallada[0] != null;
        });
        return hallada[0];
    }

    /** ana picks bea in the room list and asks for a private chat: bea gets Dialog3. */
    static Chat invitar(final SuperMain ana, final SuperMain bea) throws Exception {
        // Waits for bea to be listed, since setSelectedValue leaves the selection unchanged for a
        // value not in the list.
        esperar(() -> enLista(ana, bea.c.nick));
        EventQueue.invokeAndWait(() -> ana.c.lista.setSelectedValue(bea.c.nick, false));
        pulsar(ana.c, "Privado");
        final Chat priv = ventanaPrivada(ana.c.nick, bea.c.nick);
        esperar(() -> priv.dialog4.isVisible() && bea.c.dialog3.isVisible());
        return priv;
    }

    /** Invitation and acceptance: both private windows open, and the inviter's Dialog4 closes. */
    static Chat[] privado(String a, String b) throws Exception {
        SuperMain bea = entrar(b);
        final Chat de = invitar(entrar(a), bea);
        pulsar(bea.c.dialog3, "Aceptar");
        final Chat para = ventanaPrivada(b, a);
        // A visible inviter window with Dialog4 gone shows that the acceptance reached the
        // inviter.
        esperar(() -> de.isVisible() && para.isVisible() && !de.dialog4.isVisible());
        return new Chat[]{de, para};
    }

    @Test
    public void arrancaConDialog1() throws Exception {
        final SuperMain sm = new SuperMain();
        esperar(() -> sm.c != null && sm.c.dialog1.isVisible());
        assertEquals("localhost", sm.c.campoIp.getText());
    }

    @Test
    public void entraEnLaSala() throws Exception {
        SuperMain ana = entrar("ana2");
        assertTrue(ana.c.isVisible());
    }

    @Test
    public void nickVacioOOcupadoAbreDialog2() throws Exception {
        entrar("ana3");
        // Both an empty nick and one already in the room are refused; each pass uses a new client
        // and, after Volver, expects Dialog1 back and the socket closed.
        for (String nick : new String[]{"", "ana3"}) {
            final SuperMain sm = conectar(nick);
            esperar(() -> sm.c.dialog2.isVisible() && !sm.c.isVisible());
            pulsar(sm.c.dialog2, "Volver");
            esperar(() -> sm.c.dialog1.isVisible() && sm.s.isClosed());
        }
    }

    @Test
    public void mensajePublicoLlegaATodos() throws Exception {
        final SuperMain ana = entrar("ana4"), bea = entrar("bea4");
        escribir(ana.c, "hola");
        esperar(() -> lee(bea.c, "ana4: hola") && lee(ana.c, "ana4: hola"));
        assertEquals("", ana.c.entrada.getText());
    }

    @Test
    public void avisosDeEntradaYSalida() throws Exception {
        final SuperMain ana = entrar("ana5"), bea = entrar("bea5");
        esperar(() -> lee(ana.c, "***bea5 se ha unido a la conversaci\u00f3n***") && enLista(ana, "bea5"));
        bea.Salir();
        esperar(() -> lee(ana.c, "***bea5 ha abandonado la conversaci\u00f3n***") && !enLista(ana, "bea5"));
    }

    @Test
    public void desconectarVuelveADialog1YLiberaElNick() throws Exception {
        final SuperMain ana = entrar("ana6");
        pulsar(ana.c, "Desconectar");
        esperar(() -> ana.c.dialog1.isVisible() && ana.s.isClosed());
        // Reconnects with the fields still filled in, so ana6 being listed again shows the server
        // had freed the nick.
        pulsar(ana.c.dialog1, "Conectar");
        esperar(() -> !ana.c.dialog1.isVisible() && ana.c.isVisible() && enLista(ana, "ana6"));
        // A lost connection ends the reader, and Desconectar still closes it and opens Dialog1.
        ana.s.shutdownInput();
        ana.s.shutdownOutput();
        esperar(() -> !escucha(ana));
        pulsar(ana.c, "Desconectar");
        esperar(() -> ana.c.dialog1.isVisible() && ana.s.isClosed());
    }

    @Test
    public void invitarAbreDialog3YDialog4() throws Exception {
        SuperMain bea = entrar("bea7");
        invitar(entrar("ana7"), bea);
        assertEquals("ana7", bea.c.nickprivado);
    }

    @Test
    public void aceptarAbreLasDosVentanasPrivadas() throws Exception {
        Chat[] p = privado("ana8", "bea8");
        assertEquals("bea8", p[0].nickprivado);
        // With the server out of reach, neither side opens a window or a dialog that waits on it.
        final int cerrado;
        // A port bound and then released, so nothing listens there when the clients try to
        // connect.
        try (ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            cerrado = ss.getLocalPort();
        }
        final SuperMain[] sm = new SuperMain[2];
        EventQueue.invokeAndWait(() -> {
            sm[0] = new SuperMain("ana8", "bea8", cerrado, "127.0.0.1");
            sm[1] = new SuperMain("bea8", "ana8", cerrado, "127.0.0.1", 0);
        });
        // An empty task queued behind the constructors' events, so anything they queued has run
        // before the check.
        EventQueue.invokeAndWait(() -> { });
        for (SuperMain x : sm) {
            // A null c means no window was built at all.
            assertTrue(x.c == null || !x.c.isVisible() && !x.c.dialog4.isVisible());
        }
    }

    @Test
    public void rechazarCierraLaConexionPrivada() throws Exception {
        SuperMain bea = entrar("bea9");
        final Chat priv = invitar(entrar("ana9"), bea);
        pulsar(bea.c.dialog3, "Rechazar");
        // priv.sm.s is the inviter's private connection, which the refusal closes.
        esperar(() -> !priv.dialog4.isVisible() && priv.sm.s.isClosed() && !bea.c.dialog3.isVisible());
    }

    @Test
    public void cancelarLaInvitacionCierraDialog3YDialog4() throws Exception {
        final SuperMain bea = entrar("bea10");
        final Chat priv = invitar(entrar("ana10"), bea);
        pulsar(priv.dialog4, "Cancelar");
        esperar(() -> !priv.dialog4.isVisible() && !bea.c.dialog3.isVisible());
    }

    @Test
    public void mensajePrivado() throws Exception {
        final Chat[] p = privado("ana11", "bea11");
        escribir(p[0], "hola");
        esperar(() -> lee(p[1], "ana11: hola") && lee(p[0], "ana11: hola"));
    }

    @Test
    public void campanada() throws Exception {
        final Chat[] p = privado("ana12", "bea12");
        pulsar(p[0], "trompeta");
        // Sender and receiver get different lines for the same nudge.
        esperar(() -> lee(p[1], "***ana12 te ha enviado una campanada***") && lee(p[0], "***has enviado una campanada***"));
    }

    @Test
    public void cerrarElPrivadoAvisaAlOtro() throws Exception {
        final Chat[] p = privado("ana13", "bea13");
        pulsar(p[0], "Cerrar");
        esperar(() -> p[1].dialog6.isVisible() && !p[1].isVisible() && !p[0].isVisible());
        // The notice names the side that closed the conversation.
        assertTrue(p[1].etiqueta6.getText().contains("ana13"));
    }
}
