/*
 * Alerts the user with a short beep and a vibration. Each part can be turned off through its own
 * shared preference, and both are on by default. The beep is played at the ringer's current volume
 * and is skipped entirely when the ringer is silent.
 */
package hr.pelsarix.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import hr.pelsarix.kommob.R;
import hr.pelsarix.utils.ProgressTask;

public final class AlertTask extends ProgressTask {

    /**
     * Passed to Vibrator.vibrate(long), which takes milliseconds.
     */
    private final long vibrateDuration = 200;

    public AlertTask(Context context) {
        super(context);
    }

    @Override
    public final void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // beep
        if (prefs.getBoolean("enable_beep", true)) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // don't try to beep unless the volume is up
            int streamVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
            int streamMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Gives the ringer level as a fraction from 0 to 1; for example, a level of 3 out of 7
            // plays the beep at about 0.43 of full volume.
            float volume = (float) streamVolume / streamMaxVolume;

            // A silent ringer yields 0, so no player is created.
            if (volume > 0) {
                MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
                player.setVolume(volume, volume);
                // The player releases itself when playback finishes, because no reference to it is
                // kept after run returns.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                player.start();
            }
        }

        // vibrate
        if (prefs.getBoolean("enable_vibrate", true)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateDuration);
        }
    }
}
