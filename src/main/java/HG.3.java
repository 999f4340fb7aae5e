import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements CommandListener, PlayerListener
{
    public short currentItem = -1;
    public short itemValue;
    public int[][] valueGrid = new int[2][9];

    public static PlaybackThread currentScreen;

    /// Media file variables
    public static final String[] mediaExtensions =
    {
        ".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf", ".wav"
    } ;
    /**
     * Parallel to mediaExtensions: the same media type index selects both the file suffix and the
     * MIME type.
     */
    public static final String[] mediaMimeTypes =
    {
        "audio/midi",       //.mid
        "audio/amr",        //.amr
        "audio/x-wav",      //.wav
        "audio/mpeg",       //.mp3
        "",                 // missing value for ".ott",
        "audio/mmf",        //.mmf 
        "",                 // missing value for ".spf",
        "audio/x-wav"      //.wav
    };

    // sound table: [0] sound id, [1] resource number, [2] media type, [3] priority,
    // [4] flags, [5] group, [6] next sound, [7] duration
    public static int[][] levelData = (int[][]) null;
    public static Object[] resources;
    public static int[][] sectorData;
    public static byte[] byteBuffer;
    public static int[] intBuffer;
    public static long[] timeBuffer;
    public static short maxCols = 100;
    public static short alternateVolume = 100;
    public static int frameCounter = 0;
    
    /// Sound flags
    static boolean inclusiveOrder = true;//for handling equal priority
    static boolean deferPlayback = true;        
    static boolean inputEnabled = true;
    static int pendingEvent = 0;
    public static int eventCode = 0;

    /// Internal state
    static boolean initialized = false;
    static int loadedSound = -1;
    static boolean optionFlag = false;
    static boolean paused = false;
    static long pauseStartTime = 0L;//last pause game time
    static HG instance = null;

    // ### LANGUAGE LOADING SYSTEM ###
    //
    // group types: 1 = always loaded, 4 = loaded on demand
    static String[] sectionNames = {
        "MAIN",
        "GAME",
        "POINTER",
        "Z_HG_ADDITIONAL"
    };
    static byte[] sectionTypes = {
        1,
        1,
        1,
        2,
    };
    static boolean[] sectionLoaded = new boolean[sectionNames.length];
    static String[][] sectionStrings = new String[sectionNames.length][];
    static byte[] dataBuffer;
    static byte langMode = 0;
    static String defaultBundleName = "";   // language folder name
    static String bundleName = "";

    // checks all groups state, if some has demand to get loaded, or unloaded
    public static int checkGroups()
    {
  	int count;
	for(count=0;count<sectionNames.length;count++)
	{
            if ( sectionStrings[count] == null )
            {
                // we have to load it?
                if ( sectionTypes[count] == 1 ||
                     ( sectionTypes[count] != 0 &&
                     sectionLoaded[count] ) )
                {
                    // Stops at the first group that fails, leaving later groups untouched.
                    if ( loadGroup(count) == -1 )
                        return -1;
                }
            } else
            {
                // A loaded group that is neither type 1 nor flagged is dropped so its strings can
                // be collected.
                if ( sectionTypes[count] != 1 && !sectionLoaded[count] )
                    sectionStrings[count] = null;
            }
        }
        return 0;
    }

    // loads all texts of one language group from its resource file
    public static int loadGroup(int id) {
        byte[] buffer;
        String filename;
        InputStream fin = null;
        int count;
        int textCnt;
        int packetSize;

        try {
            if (bundleName == null) {
                bundleName = defaultBundleName;
            }
            filename = "/" + bundleName + "."
                    + sectionNames[id] + "." + "lng";

            fin = HG.instance.getClass().getResourceAsStream(filename);
            if (fin == null) {
                return -1;
            }

            buffer = new byte[2];
            fin.read(buffer, 0, 2);
            // The first two bytes are a little-endian length that counts themselves, so bytes
            // 0x10,0x00 leave 16 - 2 = 14 bytes of packet to read next.
            packetSize = ((buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF)) - 2;
            if (packetSize < 0) {
                return -1;
            }
            buffer = new byte[packetSize];
            if (fin.read(buffer) != (packetSize)) {
                sectionStrings[id] = new String[0];
                return -1;
            }
            // Byte 0 of the packet is the encoding used by readText; bytes 1 and 2 hold the text
            // count, little-endian.
            textCnt = ((buffer[2] & 0xFF) << 8 | (buffer[1] & 0xFF));
            // readText reads only from dataBuffer, so it must be set before the loop; the finally
            // block clears it again.
            dataBuffer = buffer;
            sectionStrings[id] = new String[textCnt];
            for (count = 0; count < textCnt; count++) {
                sectionStrings[id][count] = readText(count);
            }

            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                fin.close();
            } catch (Exception e1) {
            }

            // This runs on every exit path, including the early returns, so dataBuffer never
            // outlives one group load.
            dataBuffer = null;
        }

    }

    // read one text from data, that was loaded earlier
    public static String readText(int index) {
        String text = "";
        int x;

        // With langMode 0 no packet is decoded and every text becomes this fixed placeholder.
        if (langMode == 0) {
            return "null_3";
        }

        byte[] buf;

        index += 1;
        // Offsets are 16-bit little-endian values from byte 3 on, with the end of text n stored
        // where text n+1 starts. For n = 0, index 2 reads the start from bytes 3-4 and the end
        // from bytes 5-6.
        index *= 2; //each string offset takes two bytes
        if ((index < 0) || (index >= dataBuffer.length)) {
            return "";
        }

        int end = (((dataBuffer[index + 4] & 0xFF) << 8) | (dataBuffer[index + 3] & 0xFF));
        int start = (((dataBuffer[index + 2] & 0xFF) << 8) | (dataBuffer[index + 1] & 0xFF));

        if (start >= dataBuffer.length) {
            return "";
        }

        buf = new byte[end - start];
        System.arraycopy(dataBuffer, start, buf, 0, buf.length);

        // 0 = platform default encoding
        switch (dataBuffer[0]) {
            case 0: {
                // do newline replacement
                text = new String(buf, 0, buf.length).replace('\r', '\n');
                break;
            }
                // 1 = unicode
            case 1:
                // we must change from L->B
                {
                    // Two bytes per character, low byte first; an odd trailing byte is dropped by
                    // the loop bound.
                    StringBuffer sb = new StringBuffer(buf.length / 2);
                    for (x = 0; x < buf.length - 1; x += 2) {
                        sb.append((char) (((buf[x + 1] & 0xFF) << 8) | (buf[x] & 0xFF)));
                    }
                    text = sb.toString();
                }
                // do newline replacement
                text = text.replace('\r', '\n');
                break;
                // 2 = utf8, read with a length prefix
            case 2: {
                byte[] newbuf;
                // readUTF expects a big-endian two-byte length before the data, so one is built
                // here. Texts longer than 65535 bytes would not fit this prefix.
                newbuf = new byte[buf.length + 2];
                newbuf[0] = (byte) (buf.length >>> 8);
                newbuf[1] = (byte) (buf.length);
                System.arraycopy(buf, 0, newbuf, 2, buf.length);
                try {
                    // A decode failure leaves text as the empty string.
                    text = new DataInputStream(new ByteArrayInputStream(newbuf)).readUTF().replace('\r', '\n');
                } catch (Exception e) {
                }
                break;
            }
            default: {
                return "";
            }
        }
        return text;
    }

    // table[scope][resource]
    public static String getText(int code) {
        String b = "";
        int r = code & 0xFFFF;
        // Bits 16-23 pick the group and the low 16 bits pick the text, so 0x010005 means text 5 of
        // group 1.
        int scope = (code & 0xFF0000) >> 16;

        // ! out of index!
        if ((sectionStrings == null) || (scope < 0) || (scope >= sectionStrings.length)) {
            return b;
        }

        // Groups of type 4 are loaded the first time one of their texts is asked for; other
        // unloaded groups give the empty string.
        if (sectionStrings[scope] == null) {
            // resource is null, it probably is one demand list resource, so we try to load it
            if (sectionTypes[scope] == 4) {
                loadGroup(scope);
                if (sectionStrings[scope] != null) {
                    // Recursion happens only after the group was filled, so it goes one level
                    // deep.
                    return getText(code);
                }
            }
        } else {
            if ((r >= 0) && (r < sectionStrings[scope].length) && (sectionStrings[scope][r] != null)) {
                b = sectionStrings[scope][r];
            }
        }
        return b;
    }

    public static void preparePlayer(int o1) {
        if ( o1 < 0)
            return;
        boolean x = true; //may a player be loaded
        int y;//y=temp
        int r = HG.levelData[o1][0];
        int s = HG.levelData[o1][1];
        int t = HG.levelData[o1][2];

        // sectorData columns: [0] sound id, [1] resource number, [2] slot whose resources entry
        // holds the Player. A slot that already has a resource is not loaded again.
        if (HG.sectorData[o1][1] != -1) {
            x = false;
        }
        if (x) {
            // Sounds using the same resource number share one Player; this slot only points at the
            // other slot's Player.
            for (y = 0; y < HG.frameCounter; y++) {//scan for another instance of the sound
                if (HG.sectorData[y][1] == s) {
                    x = false;
                    HG.sectorData[o1][0] = r;
                    HG.sectorData[o1][1] = HG.sectorData[y][1];
                    HG.sectorData[o1][2] = y;
                    break;
                }
            }
        }

        if (x) {//loading the sound resource
            String path = "";
            // Resource numbers under 10 get a leading zero, so resource 7 with type 0 becomes
            // "/07.mid" and 12 becomes "/12.mid".
            if (s < 10) {
                path = "0";
            }
            path = "/" + path + s + mediaExtensions[t];
            String type = mediaMimeTypes[t];

            InputStream isMediaFile = null;
            try {
                isMediaFile = HG.instance.getClass().getResourceAsStream(path);
            } catch (Exception e) {
            }
            try {
                // Calls on a null stream throw here and are swallowed, leaving the resource unset.
                isMediaFile.available();
                HG.resources[o1] = Manager.createPlayer(isMediaFile, type);
            } catch (Exception e) {
            }
            Player player = (Player) HG.resources[o1];
            try {
                player.realize();
            } catch (Exception e) {
            }

            try {
                player.prefetch();
            } catch (Exception e) {
            }

            // The listener is only needed when playback is event driven rather than timed in
            // timeBuffer.
            if (!HG.inputEnabled) {
                //Message this component when a player has sent an event to this
                //using the playerUpdate method
                try {
                    player.addPlayerListener(HG.instance);
                } catch (Exception e) {
                }
            }
            HG.resources[o1] = player;
            HG.sectorData[o1][0] = r;
            HG.sectorData[o1][2] = o1;
            HG.sectorData[o1][1] = s;
            try {
                isMediaFile.close();
            } catch (Exception e) {
            }
        }

        y = HG.sectorData[o1][2];//y=temp index
        // If no Player was made, every slot sharing that resource number is reset before retrying.
        if (HG.resources[y] == null) {//reset the sector data
            for (y = 0; y < HG.frameCounter; y++) {
                if (HG.sectorData[y][1] == HG.sectorData[o1][1]) {
                    HG.sectorData[y][2] = -1;
                    HG.sectorData[y][1] = -1;
                    HG.sectorData[y][0] = -1;
                }
            }
            // pendingEvent caps the retries, so this recursion stops once the counter passes 2.
            pendingEvent++;
            if (pendingEvent > 2) {
                return;

            }
            preparePlayer(o1);//call a recursion

        }
    }

    public static void playTrack(int o1) {//auxillary play used by queueTrack() and playPendingTrack()
        //o1 is the soundID
        boolean p = false;//may play a sound
        int q = findTrackIndex(o1);
        Player player = null;
        int maxPriority = Integer.MIN_VALUE;

        if(q < 0)
        {
            return;
        }

        // Only tracks in state 0 (playing) count toward the priority a new sound has to reach.
        for (int i = 0; i < HG.frameCounter; i++) {//set maxPriority to the highest priority present
            if (byteBuffer[i] == 0) {
                int count = HG.levelData[i][3];
                if (maxPriority < count) {
                    maxPriority = count;
                }
            }
        }

        p=false;
        int index=q;
        if(index>=0) {
            int soundLevel=HG.levelData[index][3];
            // With inclusiveOrder an equal priority may interrupt; otherwise it must be strictly
            // higher.
            if(inclusiveOrder) {
                p=soundLevel>=maxPriority;
            }
            else {
                p=soundLevel>maxPriority;
            }
        }
        if(!p) {return;}

        //if all of this worked properly, the soundLevel can play
        stopLowerPriority(o1);
        int resourceIndex = HG.sectorData[q][2];
        boolean ready=false;
        // eventCode bounds the load attempts to three; it is reset afterwards so the next call
        // gets its own attempts.
        while(!ready&&(eventCode<3))//preload the sound
        {
            if(resourceIndex<0)
            {
                preparePlayer(q);
                resourceIndex=HG.sectorData[q][2];
            }
            if((resourceIndex>=0)&&(HG.resources[resourceIndex]!=null))
            {
                player=(Player)HG.resources[resourceIndex];
                ready=(player.getState()==Player.PREFETCHED);
                // A Player that is not prefetched makes every track end, freeing resources before
                // the next attempt.
                if(!ready){endAllTracks();}

            }
            eventCode++;
        }
        eventCode=0;

        if(ready)
        {
            try {
                int s=player.getState();
                if((s != Player.PREFETCHED)&&(s !=Player.CLOSED))//Just in case the recursive loading didn't work properly
                {
                    player.prefetch();
                }

            } catch (Exception e) {
                return;
            }
            try
            {
                // Rewinding to zero makes a reused shared Player restart from the beginning.
                player.stop();
                player.setMediaTime(0);
            } catch (Exception ex)
            {

            }
            try
            {
                player.setLoopCount(1);
                player.start();
                // State 0 marks the track as playing for the priority checks and for playerUpdate.
                HG.byteBuffer[q]=0;
            } catch (Exception ex)
            {
            }

            boolean is2xVolumeEnabled;
            try
            {
                VolumeControl vc = (VolumeControl)((Controllable)player).getControl("VolumeControl");
                // Flag bit 5 selects alternateVolume over maxCols. With either at 100 the level is
                // 255*100/125 = 204.
                is2xVolumeEnabled = (((HG.levelData[q][4] >> 5) & 1) == 1);
                int volumeLevel=0;
                if(is2xVolumeEnabled)
                {
                    volumeLevel = 255*alternateVolume/125;
                }
                else
                {
                    volumeLevel = 255*maxCols/125;
                }
                vc.setLevel(volumeLevel);

            } catch (Exception ex)
            {
            }
            if(inputEnabled)
            {
                 int genericTime=HG.levelData[q][7];
                 if(genericTime>0)
                 {
                     // timeBuffer holds the wall-clock time when the sound should end. getDuration
                     // is in microseconds, so dividing by 1000 gives milliseconds.
                     timeBuffer[q]=System.currentTimeMillis()+genericTime;
                 }
                 else
                 {
                     timeBuffer[q]=System.currentTimeMillis()+(player.getDuration()/1000);
                 }
            }
        }
    }

    public static void releaseTrack(int o1) {//auxillary release used by endTrack()
        if (o1 < 0) {
            return;
        }
        int q = findTrackIndex(o1);
        boolean y = false;
        int r = HG.sectorData[q][2];

        if (r >= 0) {
            Player p = (Player) HG.resources[r];
            try {
                if (p.getState() != Player.CLOSED) {
                    p.stop();
                    p.setMediaTime(0);
                }
            } catch (Exception e) {
            }

            HG.byteBuffer[q] = 1;
            // Flag bit 1 keeps the Player loaded after stopping; without it the Player is freed
            // and the slot reset to -1.
            y = ((HG.levelData[q][4] >> 1) & 1) != 1;
            if (y) {
                try {
                    if (p.getState() == Player.PREFETCHED) {
                        // A prefetched Player is deallocated first so it drops to REALIZED and the
                        // close below also applies.
                        p.deallocate();
                    }
                    if ((p.getState() == Player.REALIZED) || (p.getState() == Player.UNREALIZED)) {
                        p.close();
                    }
                } catch (Exception e) {
                }

                HG.resources[q] = null;
                HG.sectorData[q][0] = -1;
                HG.sectorData[q][1] = -1;
                HG.sectorData[q][2] = -1;
                HG.byteBuffer[q] = -1;
            }
        }
    }

    /**
    Called by the system to indicate a change in a Player.
    @param player  The <code>Player</code> that generated this event.
    @param event   The media event that was generated.
    @param eventData Additional data for the event.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if ((!inputEnabled) && (!paused)) {
            int p = -1;
            int q;

            // The Player is found by identity, then the slot that plays it through
            // sectorData[..][2].
            for (q = 0; q < HG.frameCounter; q++) {
                if (player == (Player) HG.resources[q]) {
                    p = q;
                    break;
                }
            }

            int m = -1;
            int index = -1;
            for (q = 0; q < HG.frameCounter; q++) {
                if ((p == HG.sectorData[q][2])&&(HG.byteBuffer[q]==0)) {
                    m = HG.sectorData[q][0];
                    index = findTrackIndex(m);
                    break;
                }
            }
            if (index >= 0) {
                // Events are compared by identity with the PlayerListener constants.
                if (event == PlayerListener.STOPPED) {
                    endTrack(m);
                    return;
                }
                if (event == PlayerListener.END_OF_MEDIA) {
                    endTrack(m);
                    // State 2 marks a natural end, which chainNextTrack needs before restarting a
                    // looped track.
                    HG.byteBuffer[index] = 2;
                    chainNextTrack(index);
                    return;
                }
            }
            return;
        }
    }

    public static void initTracks()
    {
        probeResources();
        // One slot per row of levelData; the buffers are only allocated on the first call and are
        // reset on every call.
        HG.frameCounter = HG.levelData.length;
        if(resources==null)
        {
            resources=new Object[HG.frameCounter];
            sectorData=new int[HG.frameCounter][4];
            byteBuffer=new byte[HG.frameCounter];
            intBuffer=new int[HG.frameCounter];
            timeBuffer=new long[HG.frameCounter];
        }
        for(int count=0;count<HG.frameCounter;count++)
        {
            sectorData[count][0]=-1;
            sectorData[count][1]=-1;
            sectorData[count][2]=-1;
            byteBuffer[count]=-1;
            intBuffer[count]=-1;
            timeBuffer[count]=-1;
            HG.resources[count] = null;
        }
        System.gc();

        boolean soundsToPlay  = false;
        for( int counter = 0; counter < HG.frameCounter; ++counter){
            
            int soundFlags = HG.levelData[counter][4];
            // sound handled by the playback thread
            boolean isPartOfGameState = ((soundFlags >> 2) & 1) == 1;
            // Flag bit 0 asks for the Player to be loaded up front.
            boolean shouldPrepare = ((soundFlags >> 0) & 1) == 1 && ( HG.resources[counter] == null );
            if(shouldPrepare)
            {
                preparePlayer(counter);
            }
            if(isPartOfGameState || inputEnabled)
            {
                soundsToPlay = true;
            }
        }
        
        // The playback thread is started once, only if some sound is handled by it.
        if(soundsToPlay && ( currentScreen == null ))
        {
            currentScreen=new PlaybackThread();
            currentScreen.start();
        }
        initialized = true;
    }

    public static void startTrack(int mediaCode) {
        if(mediaCode<0)
            return;

        int trackIndex=findTrackIndex(mediaCode);
        if(trackIndex<0)
            return;

        int soundFlags = HG.levelData[trackIndex][4];

        // looped
        boolean isLooped = (((soundFlags >> 3) & 1) == 1);
        // Looped sounds (bit 3) and sounds that are neither looped nor bit 5 are held back unless
        // the matching isFlagSet tests pass. Track index 0 is exempt from the second test.
        if( (isLooped) && !isFlagSet(1) && !isFlagSet(5)) {
        			return;
		}
        if( (isLooped == false && ((soundFlags >> 5) & 1) != 1 ) && !isFlagSet(2) && trackIndex != 0 && !isFlagSet(5) ) {
        			return;
		}
        if( isFlagSet(0) )
        {
            return;
        }

        boolean isPartOfGameState = ((soundFlags >> 2) & 1) == 1 || inputEnabled;

        // sound code to play, may be replaced by a random one of its group
        soundFlags = mediaCode;

        // when sound belongs to a group
        if( HG.levelData[trackIndex][5] >= 0 ){
            Vector multiIndexes = new Vector(1, 1);
            int multiIndex = HG.levelData[trackIndex][5];

            for(int i = 0; i < frameCounter; ++i)
            {
                // we need all sounds from index
                if(HG.levelData[trackIndex][5] >= 0 && HG.levelData[i][5] == multiIndex)
                {
                    multiIndexes.addElement(new Integer(HG.levelData[i][0]));
                }
            }
            int multiIndexCount = multiIndexes.size();
            // A group with several members plays a random one; a single member plays as asked.
            if( multiIndexCount > 1 ) soundFlags = ((Integer)multiIndexes.elementAt(randomInt(multiIndexCount))).intValue();

        }

        if( isPartOfGameState )
        {
            if(!PlaybackThread.running)
            {
                currentScreen=new PlaybackThread();
                currentScreen.start();
            }
            PlaybackThread.playSound(soundFlags);
        }
        else
        {
            queueTrack(soundFlags);
        }
       // State 4 marks a requested track that is not yet playing, unless it already is.
       if(HG.byteBuffer[trackIndex]!=0)
            HG.byteBuffer[trackIndex]=4;
    }

    public static void stopLowerPriority(int soundID)
    {//scan and stop all sounds below given priority
        int q=findTrackIndex(soundID);//index of given sound
        if(q<0)
            return;

        int soundLevel=HG.levelData[q][3];
        int soundFlags=HG.levelData[q][4];
        boolean soundMeta=((soundFlags>>3)&1)==1;//given sound is looped

        for(int i=0;i<HG.frameCounter;i++)
        {
            boolean b=false;//mayStop boolean
            if(inclusiveOrder)
            {
                b=HG.levelData[i][3]<=soundLevel;
            }
            else
            {
                b=HG.levelData[i][3]<soundLevel;
            }
            // Only tracks playing (0) or requested (4) are candidates, and tracks in state 2
            // always are.
            if((HG.byteBuffer[i]!=0)&&(HG.byteBuffer[i]!=4))
            {
                b=false;
            }
            if(HG.byteBuffer[i]==2)//sounds in state 2 are always stopped
            {
                b=true;
            }
            if(b)
            {
                int otherID=HG.sectorData[i][0];
                soundFlags=HG.levelData[i][4];
                boolean metaEffect=((soundFlags>>3)&1)==1;//that sound is looped
                boolean inactiveEpic=((soundFlags>>4)&1)==1;
                b=false;
                // Flag bit 4 limits stopping to tracks whose looping matches the new sound.
                if(inactiveEpic)//stop only if both sounds are looped or both are not
                {
                    b=((metaEffect&&soundMeta)||((!metaEffect)&&(!soundMeta)));
                }
                else//else stop it regardless
                {
                    b=true;
                }
                if(b)
                {
                    cancelTrack(otherID, soundID);
                }
            }
        }
    }

    public static void cancelTrack(int o1, int o2)
    {//cancel or release the given sounds
        int q=findTrackIndex(o1);
        if(q<0)
            return;

        // When playback is deferred, one cancel ends every track rather than just this one.
        if(deferPlayback)
            endAllTracks();
        else
        {
            HG.byteBuffer[q]=1;
            endTrack(o1);
        }
    }

    public static void endTrack(int o1) {//cancel given sound (FOR EVENT HANDLING)
        if (o1 < 0) {
            return;
        }
        int q = findTrackIndex(o1);//calculates position in the array
        // Flag bit 2 or inputEnabled hands the stop to the playback thread instead of releasing
        // the Player here.
        boolean y = ((HG.levelData[q][4] >> 2) & 1) == 1;

        if ((!y)&&(!inputEnabled)) {
            releaseTrack(o1);
        } else {
            PlaybackThread.stopSound(o1);
        }
    }

    public static boolean chainNextTrack(int o1) {//endless loops and microplaylists
        boolean x = false;
        int y = HG.sectorData[o1][0];
        if (o1 >= 0) {
            boolean looped = ((HG.levelData[o1][4] >> 3) & 1) == 1;
            boolean endReached = HG.byteBuffer[o1] == 2;
            // A next sound in column 6 takes precedence over looping, forming a short playlist.
            if (HG.levelData[o1][6] > 0) {
                HG.byteBuffer[o1] = 2;
                startTrack(HG.levelData[o1][6]);
                return true;
            }
            if (looped && endReached) {
                int soundFlags = y;
                if( HG.levelData[o1][5] >= 0 ){
                    int multiIndex = HG.levelData[o1][5];
                    Vector multiIndexes = new Vector(1, 1);
                    for(int i = 0; i < frameCounter; ++i)
                    {
                        // we need all other sounds from index
                        if(HG.levelData[o1][5] >= 0 && HG.levelData[i][5] == multiIndex && y != HG.levelData[i][0])
                        {
                            multiIndexes.addElement(new Integer(HG.levelData[i][0]));
                        }
                    }
                    int multiIndexCount = multiIndexes.size();

                    if( multiIndexCount > 1 )
                    {
                        while(soundFlags == y)
                        {
                            soundFlags = ((Integer)multiIndexes.elementAt(randomInt(multiIndexCount))).intValue();
                        }
                    }

                }
                // Falls back to the sound's own id when the one in sectorData is unset.
                if (soundFlags < 0) {

                    soundFlags = HG.levelData[o1][0];
                }
                x = true;
                HG.byteBuffer[o1] = 2;
                startTrack(soundFlags);
            }
        }

        return x;
    }

    public static void endAllTracks() {//end all currently playing sounds
        for (int q = 0; q < HG.frameCounter; q++) {
            endTrack(HG.sectorData[q][0]);
        }
    }

    public static void queueTrack(int o1) {//hold another track up until the previous completes
        if(!paused) {
            if (HG.deferPlayback) {
                boolean x = true;
                int priorityQueued;//sound priority of current loadedSound
                int priorityInput;//sound priority of the parameter
    
    
                // Only one sound waits in loadedSound; a new one replaces it unless its priority
                // is lower. Under inclusiveOrder an equal priority replaces it.
                if (HG.loadedSound >= 0) {
                    int pos1 = findTrackIndex(HG.loadedSound);
                    int pos2 = findTrackIndex(o1);//calcs the array position of the input sound
    
                    priorityQueued = HG.levelData[pos1][3];
                    priorityInput = HG.levelData[pos2][3];
                    if(inclusiveOrder)
                    {
                        x=priorityInput<priorityQueued;
                    }
                    else
                    {
                        x=priorityInput<=priorityQueued;
                    }
                    if (x) {
                        x = false;
                    } else {
                        x = true;
                    }
                }
                if (x) {
                    HG.loadedSound = o1;
                }
    
            } else {
                playTrack(o1);
            }
            findTrackIndex(HG.loadedSound);
        }
    }

    public static void playPendingTrack() {
        if (loadedSound >= 0) {
            findTrackIndex(loadedSound);
            playTrack(HG.loadedSound);
            // The pending sound is consumed whether or not playTrack could start it.
            HG.loadedSound = -1;
        }
    }

    public static void pauseAll() {
        if (!paused) {
            // The pause start is kept from the first call, so repeated pauses do not shorten the
            // measured pause.
            pauseStartTime = System.currentTimeMillis();
        }
        paused = true;
        for (int q = 0; q < HG.frameCounter; q++) {
            if ((HG.byteBuffer[q] == 0)||(HG.byteBuffer[q] == 4)) {
                int site = HG.sectorData[q][0];
                if ( ((HG.levelData[q][4] >> 3) & 1) == 1 ) {
                    // Only looped tracks remember their id and get state 3, so only they are
                    // restarted by resumeAll.
                    HG.intBuffer[q] = site;
                }
                endTrack(site);
                if( ((HG.levelData[q][4] >> 3) & 1) == 1)
                        HG.byteBuffer[q] = 3;
            }
        }
    }

    public static void resumeAll() {
        paused = false;
        for (int q = 0; q < HG.frameCounter; q++) {
            if (HG.byteBuffer[q] == 3) {
                int o1 = HG.intBuffer[q];
                if(inputEnabled)
                {
                    long difference=System.currentTimeMillis()-pauseStartTime;
                    if(HG.timeBuffer[q]>0)
                    {
                        // Pushes each end time back by the time spent paused, so timed sounds keep
                        // their remaining length.
                        HG.timeBuffer[q]+=difference;
                    }
                }
                startTrack(o1);
            }
        }
    }

    public static int findTrackIndex(int o1) {
        int r = -1;
        for (int t = 0; t < HG.frameCounter; t++) {
            // Slots already bound to the id are found first; otherwise the id is looked up in the
            // sound table. Returns -1 if neither has it.
            if (HG.sectorData[t][0] == o1) {
                r = t;
                break;
            }
        }

        if (r == -1) {
            for (int t = 0; t < HG.frameCounter; t++) {
                if (HG.levelData[t][0] == o1) {
                    r = t;
                    break;
                }
            }
        }
        return r;
    }

    public static int getTrackStatus(int o1) {
        int q, r;
        q = findTrackIndex(o1);
        r= -1;

        if (q >= 0) {
            // Returns the slot state: -1 unloaded, 0 playing, 1 stopped, 2 ended, 3 paused, 4
            // requested; -1 also for an unknown id.
            r = byteBuffer[q];
        }
        return r;
    }
}
