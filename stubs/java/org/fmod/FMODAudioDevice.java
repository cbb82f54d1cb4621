/*
 * Stand-in for FMOD Ex's Android audio device: there is no sound device here. The engine stand-in
 * (stubs/fmod) keeps time by the wall clock, so start and stop only log.
 */
package org.fmod;

import android.util.Log;

public class FMODAudioDevice {
    public void start() {
        Log.d("FMOD", "audio device started");
    }

    public void stop() {
        Log.d("FMOD", "audio device stopped");
    }
}
