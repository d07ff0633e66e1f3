package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's SoundListener, which no package registry serves: told when a
 * Sound changes state.
 */
public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
