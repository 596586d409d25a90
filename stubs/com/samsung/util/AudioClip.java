package com.samsung.util;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stand-in for Samsung's device API com.samsung.util.AudioClip, which no registry serves. It holds
 * the clip's bytes and hands them to MMAPI (javax.microedition.media.Manager) to play: type 2 as
 * MP3, any other type as MIDI. Only the members SoundClip calls are here.
 */
public class AudioClip
{
    private final int type;
    private final byte[] data;
    private final int offset;
    private final int length;
    private Player player;

    public AudioClip(int type, byte[] data, int offset, int length)
    {
        this.type = type;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Plays the clip from its start, loop times. The host's players take no volume, so volume is
     * not applied.
     */
    public void play(int loop, int volume) throws Exception
    {
        stop();
        player = Manager.createPlayer(new ByteArrayInputStream(data, offset, length), type == 2 ? "audio/mpeg" : "audio/midi");
        player.setLoopCount(loop);
        player.start();
    }

    public void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
