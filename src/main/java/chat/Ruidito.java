package chat;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Plays one sound file on its own thread. The name is a plain file path, resolved from the working
 * directory.
 */
public class Ruidito extends Thread {

    String archivo;

    public Ruidito(String archivo) {
        this.archivo = archivo;
        start();

    }

    @Override
    public void run() {
        try {

            Clip sonido = AudioSystem.getClip();
            // open reads the whole file, so the stream is closed right after it.
            try (AudioInputStream flujo = AudioSystem.getAudioInputStream(new File(archivo))) {
                sonido.open(flujo);
            }

            sonido.start();
            // This waits until playback is active, so the next loop cannot close the clip before
            // it starts.
            while (!sonido.isActive()) {
                Thread.yield();
            }

            //esperamos a que acabe el sonido y cerramos

            while (sonido.isActive()) {
            }
            sonido.close();





        } catch (Exception e) {
            System.out.println("" + e);
        }
        try {
            finalize();
        } catch (Throwable ex) {
            Logger.getLogger(Ruidito.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
