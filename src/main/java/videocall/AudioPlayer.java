package videocall;

import android.content.Context;

/**
 * Sound player of the call screens. They create one, but call nothing on it.
 */
public class AudioPlayer {

    public AudioPlayer(Context context) {
    }
}
