/*
 * Builds the Swing windows of a chat client: one constructor makes a private-conversation window,
 * and the room window delegates to it with null nicks and then adds its own parts. Each window
 * also builds five non-modal dialogs: connect, rejected nick, invitation, waiting for an answer,
 * and end of a private chat. Every button forwards to the SuperMain held in sm, so the window
 * keeps only display state and the nick, server and port typed into Dialog1. Outside code drives
 * it through the Escribir and Abrir/Cerrar methods, which append text, replace the user list, or
 * show and hide a dialog.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The chat window. Chat(SuperMain) is the room window, and the three-argument constructor a
 * private chat window. Both kinds hold every dialog, none modal, since Escuchar opens and closes
 * them from its reader thread.
 */
public class Chat extends JFrame {

    /**
     * Set by the three-argument constructor, then replaced by the Nick field's text whenever
     * Conectar is pressed.
     */
    public String nick;
    /**
     * Null in the room window as built; Aceptar and Rechazar in Dialog3 read it, so it must hold
     * the inviter's nick by the time the invitation is answered.
     */
    public String nickprivado;
    final SuperMain sm;
    /**
     * Set only from Dialog1's fields, as is puerto, which stays 0 until Conectar is pressed;
     * Privado and Aceptar reuse both to open a new connection to the same server.
     */
    private String ip;
    private int puerto;
    final JTextArea texto = new JTextArea(15, 40);
    final JTextField entrada = new JTextField(30);
    /**
     * Raw JList whose whole content EscribirUsuarios replaces; Privado reads its selected value,
     * which is null when no row is chosen.
     */
    final JList lista = new JList();
    final JTextField campoNick = new JTextField(10);
    final JTextField campoIp = new JTextField("localhost", 10);
    final JTextField campoPuerto = new JTextField(5);
    private final JLabel etiqueta3 = new JLabel();
    final JLabel etiqueta6 = new JLabel();
    final JDialog dialog1, dialog2, dialog3, dialog4, dialog6;
    /**
     * Shared south panel: entrada and Enviar go in first, then the nudge buttons or, for the room,
     * Privado and Desconectar.
     */
    private final JPanel botones = new JPanel(new FlowLayout());

    /**
     * The room window: user list, and buttons for a private chat and to disconnect. Closing it
     * leaves the room and ends the program.
     */
    public Chat(SuperMain x) {
        // A null nick_propio leaves out the private window's parts; the room's nick comes from
        // Dialog1.
        this(x, null, null);
        // The delegated constructor skipped every private-only part for the null nick, so only the
        // list and the room buttons are added here.
        setTitle("Chat");
        add(new JScrollPane(lista), BorderLayout.EAST);
        botones.add(boton("Privado", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Passes the room's nick, the selected nick, and the server and port kept from
                // Dialog1; ChatTest expects this to open the inviter's private window with Dialog4
                // showing.
                new SuperMain(nick, (String) lista.getSelectedValue(), puerto, ip);
            }
        }));
        botones.add(boton("Desconectar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                sm.desconectar();
            }
        }));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // JFrame hands windowClosing to listeners before it applies EXIT_ON_CLOSE, so Salir runs
        // before the program exits.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                sm.Salir();
            }
        });
        // The delegated constructor packs only for a non-null nick, so this is the room window's
        // only pack, made after all its parts are in.
        pack();
    }

    /**
     * A private chat window with nick_destino: a button for each nudge, and one that closes the
     * conversation, as the window's close box also does.
     */
    public Chat(SuperMain x, String nick_propio, String nick_destino) {
        sm = x;
        nick = nick_propio;
        nickprivado = nick_destino;
        // For the room window this briefly reads "Privado con null" until the room constructor
        // sets "Chat"; ChatTest finds private windows by this exact title.
        setTitle("Privado con " + nick_destino);
        texto.setEditable(false);
        add(new JScrollPane(texto), BorderLayout.CENTER);
        botones.add(entrada);
        botones.add(boton("Enviar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                sm.MandarTexto(entrada.getText());
                entrada.setText("");
            }
        }));
        add(botones, BorderLayout.SOUTH);
        if (nick_propio != null) {
            // Each button sends "$$" followed by its own label, so label and nudge name are the
            // same string: "trompeta" sends "$$trompeta".
            for (final String s : new String[]{"trompeta", "pez", "bicicle", "julito"}) {
                botones.add(boton(s, new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        sm.MandarTexto("$$" + s);
                    }
                }));
            }
            // One listener serves both the Cerrar button and the close box, so either way the
            // other side is told with "$$cerrarpriv" before cerrarPriv runs.
            final ActionListener cerrar = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    sm.MandarTexto("$$cerrarpriv");
                    sm.cerrarPriv();
                }
            };
            botones.add(boton("Cerrar", cerrar));
            // The close box then does nothing but run cerrar.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    cerrar.actionPerformed(null);
                }
            });
            pack();
        }

        // All dialogs are built in every window, room or private, though each kind uses only some
        // of them.
        dialog1 = dialogo("Conectar", new JLabel("Nick"), campoNick, new JLabel("Servidor"), campoIp,
                new JLabel("Puerto"), campoPuerto, boton("Conectar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                nick = campoNick.getText();
                ip = campoIp.getText();
                // An empty or non-numeric port throws NumberFormatException out of the listener,
                // so conectar is not called; an IOException from conectar is only logged.
                puerto = Integer.parseInt(campoPuerto.getText());
                try {
                    sm.conectar(nick, ip, puerto);
                } catch (IOException ex) {
                    Logger.getLogger(Chat.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }));
        dialog2 = dialogo("Nick rechazado", new JLabel("El nick est\u00e1 vac\u00edo o ya est\u00e1 en la sala"),
                boton("Volver", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dialog2.setVisible(false);
                sm.desconectar();
            }
        }));
        // Aceptar opens the invited side with the five-argument SuperMain; Rechazar sends back the
        // own nick and the inviter's.
        dialog3 = dialogo("Invitaci\u00f3n", etiqueta3, boton("Aceptar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                CerrarDialog3();
                new SuperMain(nick, nickprivado, puerto, ip, 0);
            }
        }), boton("Rechazar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                CerrarDialog3();
                sm.CancelarPrivado(nick, nickprivado);
            }
        }));
        // The label is fixed here from nick_destino, so it names the other side only in a private
        // window. Cancelar does not hide this dialog itself.
        dialog4 = dialogo("Privado", new JLabel("Esperando a " + nick_destino), boton("Cancelar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                sm.MandarTexto("$$cancelacionpriv");
            }
        }));
        dialog6 = dialogo("Privado", etiqueta6, boton("Aceptar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dialog6.setVisible(false);
            }
        }));
    }

    private static JButton boton(String nombre, ActionListener accion) {
        JButton b = new JButton(nombre);
        b.addActionListener(accion);
        return b;
    }

    /**
     * Dialogs are non-modal, so setVisible returns at once; parts are laid out in the order given
     * and the dialog is centred on the screen.
     */
    private JDialog dialogo(String titulo, Component... partes) {
        // No owner: Escuchar hides the window right after it opens Dialog6, and an owner would
        // hide its dialogs with it.
        JDialog d = new JDialog((JFrame) null, titulo, false);
        d.setLayout(new FlowLayout());
        for (Component c : partes) {
            d.add(c);
        }
        d.pack();
        d.setLocationRelativeTo(null);
        return d;
    }

    /**
     * One line per call; ChatTest matches a line by its trailing newline.
     */
    public void EscribirTexto(String s) {
        texto.append(s + "\n");
    }

    public void EscribirUsuarios(Vector v) {
        lista.setListData(v);
    }

    public void AbrirDialog1() {
        dialog1.setVisible(true);
    }

    public void CerrarDialog1() {
        dialog1.setVisible(false);
    }

    public void AbrirDialog2() {
        dialog2.setVisible(true);
    }

    public void AbrirDialogPrivado(String nick_origen) {
        // Packed after the text changes so the dialog grows to fit the new, longer label.
        etiqueta3.setText(nick_origen + " te invita a una conversaci\u00f3n privada");
        dialog3.pack();
        dialog3.setVisible(true);
    }

    public void CerrarDialog3() {
        dialog3.setVisible(false);
    }

    public void AbrirDialog4() {
        dialog4.setVisible(true);
    }

    public void CerrarDialog4() {
        dialog4.setVisible(false);
    }

    public void AbrirDialog6(String nick_origen) {
        etiqueta6.setText("La conversaci\u00f3n privada con " + nick_origen + " ha terminado");
        dialog6.pack();
        dialog6.setVisible(true);
    }
}
