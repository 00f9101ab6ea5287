package com.galveren.ienglish.speech.player;

/** The format of raw PCM audio: AudioTrack's sample rate, channel configuration and encoding. */
public class PcmConfig {
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
}
