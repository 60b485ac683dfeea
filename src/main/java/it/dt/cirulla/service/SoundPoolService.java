/*
 * Bound service that keeps one MediaPlayer for each of five raw sound effects, keyed by resource
 * id. Clients bind, get the instance through LocalBinder, call enable and then play. Only a player
 * that exists and is idle is started, and only while the service is enabled. stop disables the
 * service and releases the player of the most recently played id. onDestroy releases every player
 * by moving currentSoundId through each key. A player that reports an error is released and its
 * entry removed.
 */
package it.dt.cirulla.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import it.dt.cirulla.ui.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppLog;

public class SoundPoolService extends Service implements MediaPlayer.OnErrorListener{

    /**
     * Starts false, so play does nothing until enable is called.
     */
    public boolean enabled = false;

    /**
     * Values may be null: MediaPlayer.create returns null on failure, and stop stores null after
     * releasing a player.
     */
    public HashMap players = new HashMap( );

    // stores the id sound pin actually played
    public Integer currentSoundId = -1;

    /*  -----------------------------------------------------------------------------------------------------------  */
    // Local Binder
    public final IBinder binder = new LocalBinder( );

    public class LocalBinder extends Binder {

        public SoundPoolService getService() {
            // Return this instance of SoundPoolService so clients can call public methods
            return SoundPoolService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if (players == null){
                players = new HashMap( );
            }

            players.put(R.raw.flipcard, MediaPlayer.create(this, R.raw.flipcard));
            players.put(R.raw.card_flip, MediaPlayer.create(this, R.raw.card_flip));
            players.put(R.raw.bonus_scopa_sound_effect, MediaPlayer.create(this, R.raw.bonus_scopa_sound_effect));
            players.put(R.raw.countdown, MediaPlayer.create(this, R.raw.countdown));
            players.put(R.raw.countdown_fine, MediaPlayer.create(this, R.raw.countdown_fine));

            Set keySet = players.keySet( );

            for(Iterator itr = keySet.iterator();itr.hasNext();){
                Object obj = players.get(itr.next());
                if (obj !=  null){
                    MediaPlayer mediaPlayer = (MediaPlayer)obj;
                    // Each player is set to play once at 40% volume, with errors routed to
                    // onError.
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setVolume(0.4f, 0.4f);
                    mediaPlayer.setOnErrorListener(this);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Iterator hashMapKeysIterator = players.keySet( ).iterator();
        while(hashMapKeysIterator.hasNext() ) {
            // stop works on currentSoundId, so it is set to each key in turn to release every
            // player.
            currentSoundId = (Integer)hashMapKeysIterator.next( );
            stop( );
        }

        players.clear();
    }
    /*  -----------------------------------------------------------------------------------------------------------  */

    public void disable() {
        enabled = false;
    }

    public void play(int soundId) {
        final MediaPlayer mediaPlayer;

        mediaPlayer = (MediaPlayer)players.get(soundId);
        // A sound that is already playing is not restarted, and the call is ignored.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && enabled) {
            //stores the id sound pin actually played
            currentSoundId = soundId;
            mediaPlayer.start( );
        }

    }

    public void enable() {
        enabled = true;
    }

    /**
     * This also disables the service. After release the player cannot be reused, so its id is
     * left without a player and a later play on that id plays nothing.
     */
    public void stop() {
        enabled = false;

        final MediaPlayer mediaPlayer;
        mediaPlayer = (MediaPlayer) players.get(currentSoundId);

        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            players.put(currentSoundId, null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.log( "SoundPoolService onError failed");
        if (mp != null) {
            mp.stop();
            mp.release();
            // Removing the value from the values view removes the map entry that held this player.
            players.values().remove(mp);
        }

        // Returning false makes MediaPlayer also call its completion listener.
        return false;
    }
}
