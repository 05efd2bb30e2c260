package edu.gatech.cc.itell;

/**
 * Named as the type of AudioManager's player field; playback itself runs in
 * AudioManager.createPlayer.
 */
public class AudioPlayer {
}
