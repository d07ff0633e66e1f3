package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. The game names the
 * type only (SoundListener's argument) and calls none of its members.
 */
public class Sound {
}
