package com.bridania.master.radio;

/**
 * The festival radio's player; here only its history entries.
 */
public class AudioPlayer {

    /**
     * A song the radio played.
     */
    public static class RadioHistorySongItem {
        public String song;
        public String artist;
        public String album;
    }
}
