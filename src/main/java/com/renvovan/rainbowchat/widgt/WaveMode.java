/*
 * Picks VoiceWaveView's animation: pulsing bar heights or rotating bars sideways.
 */
package com.renvovan.rainbowchat.widgt;

enum WaveMode {
    UP_DOWN,
    LEFT_RIGHT;
}
