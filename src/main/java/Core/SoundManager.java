/*
 * Plays game sounds through MMAPI players, one per sound index listed in SoundFiles, and creates
 * each player lazily from a /sound/ resource. play and replay record the last sound so it can be
 * restarted. startPlayer loads, realizes, prefetches and starts a player, and the stop and close
 * methods release them. Every playback call does nothing while the enabled flag is off.
 */
package Core;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.SoundFiles;

public final class SoundManager implements PlayerListener {
    public static SoundManager instance = null;

    private boolean enabled = false;
    /**
     * Slot i holds the player for SoundFiles.soundFiles[i], and null means that sound is not
     * loaded.
     */
    private Player[] players = null;

    private int volume = 100;
    /**
     * -1 means no sound has been requested yet, which makes replay do nothing.
     */
    private int currentSound = -1;
    private int currentLoops = 1;

    public SoundManager() {
	this.players = new Player[SoundFiles.soundCount];
    }

    public final boolean toggleEnabled(boolean isOnMenu) {
	this.enabled = !this.enabled;

	// Turning sound off stops the players but keeps them loaded, so replay can restart them.
	if (!this.enabled) {
	    stopAll();
	}
	return this.enabled;
    }

    public final boolean isEnabled() {
	return this.enabled;
    }

    public final void setEnabled(boolean aEnabled) {
	// Unlike toggleEnabled, this does not stop players that are already playing.
	this.enabled = aEnabled;
    }

    private void loadPlayer(int id, int loops) {
	try {
	    // An existing player is torn down state by state: a started player is stopped, a
	    // prefetched one is deallocated, and a realized or unrealized one is closed.
	    if (this.players[id] != null) {
		try {
		    if (this.players[id].getState() == Player.STARTED) {
			this.players[id].stop();
		    }
		    if (this.players[id].getState() == Player.PREFETCHED) {
			this.players[id].deallocate();
		    }
		    if (this.players[id].getState() == Player.REALIZED
			    || this.players[id].getState() == Player.UNREALIZED) {
			this.players[id].close();
		    }
		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
		this.players[id] = null;
		System.gc();
	    }

	    String file = SoundFiles.soundFiles[id];
	    String mime = "audio/x-wav";
	    int len = file.length();
	    // The last three characters pick the MIME type, so "theme.MID" gives "mid" and audio/midi,
	    // while an unknown extension keeps audio/x-wav.
	    String ext = file.substring(len - 3, len).toLowerCase();
	    
	    
	    if (ext.equals("mid"))
	    {
		mime = "audio/midi";
	    }
	    else if (ext.equals("mmf"))
	    {
		mime = "audio/x-smaf";
	    }
	    else if (ext.equals("wav"))
	    {		
		mime = "audio/x-wav";
	    }
	    else if ( ext.equals("mp3") )
	    {
		mime = "audio/mpeg";
	    }

	    InputStream is = getClass().getResourceAsStream(
		    "/sound/" + file);
	    // A missing resource leaves the slot null, so later calls try to load it again.
	    if (is == null) {
		return;
	    }

	    this.players[id] = Manager.createPlayer(is, mime); 

	    if (this.players[id].getState() != Player.REALIZED) {
		this.players[id].realize();
	    }

	    if (this.players[id].getState() != Player.PREFETCHED) {
		this.players[id].prefetch();
	    }

	    // If the device offers no VolumeControl, vc is null and only the loop count is set.
	    VolumeControl vc = (VolumeControl) this.players[id]
		    .getControl("VolumeControl");
	    if (vc != null)
		vc.setLevel(this.volume);
	    // The loop count is set here, while the player is prefetched and before it is started.
	    this.players[id].setLoopCount(loops);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public final void play(int id, int loops) {
	// The request is recorded even while sound is disabled, so replay after re-enabling plays it.
	this.currentSound = id;
	this.currentLoops = loops;
	if (!this.enabled)
	    return;

	// A sound that is already playing is not restarted.
	if (this.players[id] != null && this.players[id].getState() == Player.STARTED) {
	    return;
	}

	if (this.players[id] == null) {
	    loadPlayer(id, loops);
	}

	startPlayer(id);
    }

    public final void replay() {
	if (!this.enabled || this.currentSound < 0
		|| this.currentSound >= SoundFiles.soundCount) {
	    return;
	}

	if (this.players[this.currentSound] == null) {
	    play(this.currentSound, this.currentLoops);
	} else {
	    startPlayer(this.currentSound);
	}
    }

    public final void startPlayer(int id) {
	try {
	    if (!this.enabled) {
		return;
	    }

	    if (this.players[id] != null) {
		// A closed player is reloaded with a single loop, not with the loop count given to play.
		if (this.players[id].getState() == Player.CLOSED) {
		    loadPlayer(id, 1);
		}

		if (this.players[id].getState() != Player.REALIZED) {
		    this.players[id].realize();
		}

		if (this.players[id].getState() != Player.PREFETCHED) {
		    this.players[id].prefetch();
		}

		this.players[id].start();
	    } else {
		// A sound that was never loaded through play also gets one loop.
		loadPlayer(id, 1);

		if (this.players[id] != null) {
		    if (this.players[id].getState() != Player.REALIZED) {
			this.players[id].realize();
		    }
		    if (this.players[id].getState() != Player.PREFETCHED) {
			this.players[id].prefetch();
		    }
		    this.players[id].start();
		}
	    }
	} 
	catch (Exception e) {
	}
    }

    public final void stopPlayer(int id) {
	try {
	    if (this.players[id] != null) {
		if (this.players[id].getState() == Player.STARTED) {
		    this.players[id].stop();
		}
	    }
	} catch (MediaException e){
	    e.printStackTrace();
	}
    }

    public final void stopAll()
    {
	// Players stay loaded, and only the started ones are stopped.
	for (int i=0; i < SoundFiles.soundCount; i++)
	{
	    stopPlayer(i);
	}
    }
    
    public final void closeAll()
    {
	try
	{
	    for (int i=0; i < SoundFiles.soundCount; i++)
	    {
		// Each loaded player is released and its slot cleared; a MediaException ends the loop and
		// leaves the later slots untouched.
		if (this.players[i] != null)
		{
		    if (this.players[i].getState() == Player.STARTED) {
			this.players[i].stop();
		    }
		    if (this.players[i].getState() == Player.PREFETCHED) {
			this.players[i].deallocate();
		    }
		    if (this.players[i].getState() == Player.REALIZED
			    || this.players[i].getState() == Player.UNREALIZED) {
			this.players[i].close();
		    }
		    this.players[i] = null;
		}
	    }
	    System.gc();
	}
	catch(javax.microedition.media.MediaException e)
	{
	    
	}
    }
    
    public final void playerUpdate(Player player, String event, Object eventData) {
	// At end of media the player is closed but left in its slot, so the next startPlayer finds it
	// CLOSED and reloads it.
	if (event == PlayerListener.END_OF_MEDIA) {
	    try {
		if (player != null) {
		    player.stop();
		    player.close();
		    System.gc();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
