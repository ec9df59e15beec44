import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one track at a time through a single Player that is recreated when the track changes.
 */
public final class SoundPlayer
{
        // If sound is enabled
        private boolean enabled = true;
        
        // Sound volume levels (100 is max volume)
        private int[] volumes = null;
        
        // Sound players
        private Player[] players = null;
        
        // Index of the track loaded in every player (-1 if none)
        private int[] currentTrack = null;
        
        // Whether sounds are loaded
        private boolean loaded;
        
        // Sound paths
        private String[] trackPaths = null;
        
        // Sound mime types
        private byte[] mimeTypeIndexes;
        /**
         * Only the length is used, to decide which tracks to stop when load is called again.
         */
        private byte[] trackFlags;
        
        // Media types
        private static final String[] mimeTypes = {
                "audio/midi", "audio/x-wav"
        };
        
        // Creates a new sound player; a single player is always used
        public SoundPlayer(final int maxSounds)
        {
                // maxSounds is ignored; one player slot is always created.
                final int numSounds = 1;
                volumes = new int[numSounds];
                players = new Player[numSounds];
                currentTrack = new int[numSounds];
                for(int i=numSounds;i-- != 0;) {
                        volumes[i] = 100;
                        currentTrack[i] = -1;
                }
        }
        
        // Creates a new player
        private Player createPlayer(Player player, String trackPath, int mimeTypeIndex)
        {
                InputStream in = null;
                try {
                        // A missing resource makes createPlayer throw, so null is returned.
                        in = getClass().getResourceAsStream(trackPath);
                        final String mimeType = mimeTypes[mimeTypeIndex];
                        player = Manager.createPlayer(in, mimeType);
                        player.realize();
                }
                catch(Throwable t) {
                        if(player != null)
                                player.close();
                        try { if(in != null) in.close(); } catch(Throwable t2) { }
                        return null;
                }
                return player;
        }
        
        // Loads the sounds
        public final boolean load(final String[] trackPaths, final byte[] mimeTypeIndexes, final byte[] trackFlags)
        {
                // When loading again, stop the track that is currently playing
                if(loaded) {
                        for(int i=0;i < this.trackFlags.length;i++)
                                if(currentTrack[0] == i) {
                                        currentTrack[0] = -1;
                                        stopPlayer(0);
                                }
                        
                        this.trackFlags = null;
                        loaded = false;
                }
                
                this.trackFlags = trackFlags;
                this.trackPaths = trackPaths;
                this.mimeTypeIndexes = mimeTypeIndexes;
                this.loaded = true;
                return true;
        }
        
        // Plays a given sound with a given loop count
        public final boolean play(final int trackIndex, final int loopCount)
        {
                // Muted or not-loaded states report success so callers do not treat them as
                // errors.
                if(!GameScreen.soundOn)
                        return true;
                // Only play sounds when this is allowed
                if(!enabled || !loaded) {
                        return true;
                }
                
                final int index = 0;
                // Skip track if volume is set to off
                if(volumes[index] == 0)
                {
                        return true;
                }
                // If another track is loaded, replace the player
                if(currentTrack[index] != trackIndex)
                {
                        // Stop playback, dereference and create new player
                        stopPlayer(index);
                        // May store null when creation fails; that is reported just below.
                        players[index] = createPlayer(players[index], trackPaths[trackIndex], mimeTypeIndexes[trackIndex]);
                } else {
                        try {
                                players[index].stop();
                                // Same track is rewound rather than recreated; errors here are
                                // ignored.
                                players[index].setMediaTime(-1L);
                        }
                        catch(Throwable t) {}
                }
                
                if(players[index] == null)
                {
                        return false;
                }
                // Player loop count: -1 loops forever, 1 plays once.
                players[index].setLoopCount(loopCount);
                
                try {
                        players[index].prefetch();
                        final VolumeControl volume = (VolumeControl) players[index].getControl("VolumeControl");
                        if (volume != null )
                            volume.setLevel( volumes[index] );
                        
                        players[index].start();
                }
                catch(Throwable t) {
                        // Playback failed
                        currentTrack[index] = -1;
                        return false;
                }
                currentTrack[index] = trackIndex;
                return true;
        }
        
        // Stops all players
        public final void stopAll()
        {
                for(int i=0;i < 1;i++) {
                        stopPlayer(i);
                }
        }
        
        // Stops a given player
        private void stopPlayer(final int index)
        {
                if(players[index] == null)
                        return;
                
                try {
                        final int state = players[index].getState();
                        if(state == Player.PREFETCHED || state == Player.STARTED) {
                                players[index].stop();
                        }
                }
                catch(Throwable t) { }
                players[index].close();
                players[index] = null;
                currentTrack[index] = -1;
        }
        
        // Sets the volume (0 mutes) and applies it to the running player
        public final void setVolume(int v)
        {
                volumes[0] = v;
                // Check if music player exists
                final Player player = players[0];
                // The level is stored and applied at the next play if nothing is running now.
                if(player == null || player.getState() != Player.STARTED)
                        return;
                
                // Check if volume control can be instantiated
                final VolumeControl volume = (VolumeControl) players[0].getControl("VolumeControl");
                if (volume != null )
                            volume.setLevel( volumes[0] );
        }
}
