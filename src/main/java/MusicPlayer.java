/*
 * Wraps a single MIDI player for the bundled bgSound_1.mid resource, which the constructor
 * creates. play prefetches it, sets the volume to 80, picks an endless or single loop, and starts
 * it. stop closes the player and builds a new one, so play works again afterwards. Media failures
 * are printed and otherwise ignored.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
    Player player = null;
    private boolean looping;

    public MusicPlayer() {
        loadPlayer();
    }

    public void play(boolean isLooping) {
        looping = isLooping;
        try {
            // A started player stays as it is: setLoopCount would throw on it.
            if (player != null && player.getState() != Player.STARTED) {
                player.prefetch();
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(80);
                if (looping) {
                    // A loop count of -1 repeats playback indefinitely.
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                // A closed player cannot be restarted, so a fresh one is created. If creation
                // fails, player stays null and play does nothing.
                player = null;
                loadPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPlayer() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("bgSound_1.mid"), "audio/midi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
