package chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reader thread for one connection. It decodes each ChatProtocol by its type and drives the Chat
 * window held by sm.c, and it starts itself from the constructor.
 */
public class Escuchar extends Thread {

    SuperMain sm;
    ObjectOutputStream oo;
    ObjectInputStream oi;
    private final String nick;
    Socket s;
    public Vector v;

    public Escuchar(SuperMain x, ObjectInputStream oi, ObjectOutputStream oo, String nick, Socket s) {
        sm = x;
        this.s = s;
        this.oo = oo;
        this.oi = oi;
        this.nick = nick;
        // The thread runs as soon as it is built, so every field must be set before this call.
        start();
    }

    public void run() {
        System.out.println("Vaaaaaamosss!!");
        // The loop runs while sm.matar is true and the connection lasts. desconectar and cerrarPriv
        // set it false, and the loop ends once the current read returns or fails.
        while (sm.matar) {
            try {

                // This blocks until the next object arrives. The stream comes from abrirEntrada,
                // which limits the classes it will resolve.
                ChatProtocol p = (ChatProtocol) (oi.readObject());

                switch (p.getTipo()) {
                    case 0:                                             //este caso solo se debe producir cuando alguien entra en la sala
                        // Our own nick coming back means the server took our entry, so the waiting
                        // dialog closes.
                        if (nick.equals(p.getArg0())) {
                            sm.c.CerrarDialog1();
                        }
                        // A type 0 message must carry a non-null arg0 for this check to run.
                        if (p.getArg0().equals("")) {
                            //si recibimos una cadena vacia este caso, significa que se ha rechazado nuestra conexion
                            sm.c.CerrarDialog1();
                            sm.c.setVisible(false);
                            sm.c.AbrirDialog2();
                        }
                        // The sound plays for every type 0 message, whether someone else joined,
                        // we joined or we were refused.
                        new Ruidito("camela chat.wav");
                        break;
                    case 1:                                             // se produce cuando alguien inicia una conversacion privada
                        // A request naming our own nick is skipped, so we never invite ourselves.
                        if (!Objects.equals(p.getArg0(), nick)) {
                            sm.c.nickprivado = p.getArg0();             //modificamos la variable para que podamos confirmar el mensaje por su destinatario
                             sm.c.AbrirDialogPrivado(p.getArg0());

                        }

                        break;
                    case 2:                                             // se usa para pasar un mensaje normal
                        // Control words travel as normal text with the sender's nick in front,
                        // e.g. "ana: $$confirmacionpriv". Both the peer's copy and our own echoed
                        // copy are matched.
                        if (p.getArg0().equals(sm.c.nickprivado + ": $$confirmacionpriv") || p.getArg0().equals(sm.c.nick + ": $$confirmacionpriv")) {
                            sm.c.setVisible(true);                      // si el mensaje es de confirmacion se arranca el chat privado
                            sm.c.CerrarDialog4();
                        } else {
                            if (p.getArg0().equals(sm.c.nickprivado + ": $$cancelacionpriv") || p.getArg0().equals(sm.c.nick + ": $$cancelacionpriv")) {        //si el mensaje es de cancelacion se abandona el proceso de creacion de chat privado
                                sm.c.CerrarDialog3();
                                sm.c.CerrarDialog4();
                            } else if (p.getArg0().equals(sm.c.nickprivado + ": $$cerrarpriv") || p.getArg0().equals(sm.c.nick + ": $$cerrarpriv")) {  //si el mensaje es de cierre de conversacion privada salta un dialog
                                sm.c.AbrirDialog6(sm.c.nickprivado);
                                sm.c.setVisible(false);
                            } else if (p.getArg0().equals(sm.c.nickprivado + ": $$trompeta")) {
                                new Ruidito("campana.wav");                                             //arranca el hilo que genera el sonido
                                sm.c.EscribirTexto("***" + sm.c.nickprivado + " te ha enviado una campanada***");
                            } else if (p.getArg0().equals(sm.c.nick + ": $$trompeta")) {
                                sm.c.EscribirTexto("***has enviado una campanada***");
                            } else if (p.getArg0().equals(sm.c.nickprivado + ": $$pez")) {
                                new Ruidito("pez.wav");                                             //arranca el hilo que genera el sonido
                                sm.c.EscribirTexto("***" + sm.c.nickprivado + " quisiera ser un pez,***\n ***para tocar su nariz en tu pecera,***\n ***y hacer burbujas de amor por donde quiera***");
                            }else if (p.getArg0().equals(sm.c.nick + ": $$pez")) {
                                sm.c.EscribirTexto("***has enviado un quisiera ser un pez***");
                            }else if (p.getArg0().equals(sm.c.nickprivado + ": $$bicicle")) {
                                new Ruidito("bicicle.wav");                                             //arranca el hilo que genera el sonido
                                sm.c.EscribirTexto("***" + sm.c.nickprivado + " BICYCLE!!! BICYCLE!!***");
                            }else if (p.getArg0().equals(sm.c.nick + ": $$bicicle")) {
                                sm.c.EscribirTexto("***has enviado un BICYCLE!!! BICYCLE!!***");
                            } else if (p.getArg0().equals(sm.c.nickprivado + ": $$julito")) {
                                new Ruidito("julito.wav");                                             //arranca el hilo que genera el sonido
                                sm.c.EscribirTexto("***" + sm.c.nickprivado + " es un truhan, es un se\u00f1or***");
                            }else if (p.getArg0().equals(sm.c.nick + ": $$julito")) {
                                sm.c.EscribirTexto("***eres un truhan, eres un se\u00f1or***");
                            }
                            else {
                                // Text that matches no control word is shown as received, nick
                                // prefix included.
                                sm.c.EscribirTexto(p.getArg0());
                            }
                        }
                        break;
                    case 4:                                             //evento para recibir la lista de usuarios
                        // The list is kept so case 6 can drop a user without asking the server
                        // again. Case 6 relies on this having run first.
                        v = p.getVect();
                        sm.c.EscribirUsuarios(v);
                        break;
                    case 5:
                        try {
                            // Someone joined, so a type 4 request asks for the new user list. A
                            // failed send is only printed, and the join notice still shows.
                            oo.writeObject(new ChatProtocol((byte) 4));

                        } catch (InvalidMessageException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        sm.c.EscribirTexto("***" + p.getArg0() + " se ha unido a la conversaci\u00f3n***");
                        break;
                    case 6:                                             //evento que se produce cuando un usuario se desconecta
                        sm.c.EscribirTexto("***" + p.getArg0() + " ha abandonado la conversaci\u00f3n***");
                        // Only the first entry equal to the leaving nick is removed. The list on
                        // screen is redrawn only when a match is found.
                        for (int i = 0; i < v.size(); i++) {
                            if (v.get(i).equals(p.getArg0())) {
                                v.remove(i);
                                sm.c.EscribirUsuarios(v);
                                break;
                            }
                        }
                        break;
                    case 9:
                        sm.c.CerrarDialog4();       //se recibe una respuesta negativa a nuestra conexion privada y cerramos el dialog
                        // Closing the private socket also sets matar false, which ends this loop.
                        sm.cerrarPriv();
                        break;



                }
            } catch (InappropriateMethodException ex) {
                Logger.getLogger(Escuchar.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                // The connection is gone, so every later read would fail too. It is an error only
                // while matar still asks for more.
                if (sm.matar) {
                    Logger.getLogger(Escuchar.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(Escuchar.class.getName()).log(Level.SEVERE, null, ex);
            }
        }


    }
};
