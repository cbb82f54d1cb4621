/*
 * Wraps a native audio engine built on FMOD: the constructor loads the fmodex and main libraries,
 * creates an FMODAudioDevice and starts it, and the native c-methods then act on the engine's
 * sound and its effect chain. applyEffects maps a list position from -1 to 18 to a preset that
 * combines pitch, echo, tremolo, flange, filter, distortion, frequency or reverse calls; other
 * values do nothing. startEffects and the two stop methods record in estado whether the engine is
 * running.
 */
package com.gallanex.free;

import android.util.Log;

import org.fmod.FMODAudioDevice;

public class Effects{
	
	public enum Estado{STOP,START}
	private FMODAudioDevice mFMODAudioDevice;
	/**
	 * Holds the value set by the last start or stop call; it is never null after construction
	 * because the constructor starts the engine.
	 */
	private Estado estado;
	
	public Effects(){
		// Both libraries must be loaded before the FMODAudioDevice or any native method here is
		// used.
		System.loadLibrary("fmodex");
        System.loadLibrary("main");		
        mFMODAudioDevice = new FMODAudioDevice();
        startEffects();
	}
	
	//Effects	
	public void applyEffects(int effect){
		Log.d("P",effect+"");
		switch(effect){
			// -1 clears the chain without adding an effect; callers use it when stopping a
			// preview.
			case -1:	cRemoveEffects();
						break;
			case 0:		Log.d("VAII","REVERSOOO");
						effectReverse();
						break;
			case 1:		effectHelium();
						break;
			case 2:		effectHexafluoride();
						break;
			case 3:		effectCave();
						break;
			case 4:		effectRobot();
						break;
			case 5:		effectAlien();
						break;
			case 6:		effectMonster();
						break;
			case 7:		effectSmurf();
						break;
			case 8:		effectOldRadio();
						break;
			case 9:		effectOnlyVocals();
						break;
			case 10:	effectDrunk();
						break;
			case 11:	effectMinion();
						break;
			case 12:	effectExorcism();
						break;
			case 13:	effectBee();
						break;
			case 14:	effectKid();
						break;
			case 15:	effectChurch();
						break;
			case 16:	effectFan();
						break;
			case 17:	effectUnderwater();
						break;
			case 18:	effectWalkieTalkie();
						break;	
		}
	}
	
	/**
	 * Unlike most presets, reverse does not clear earlier effects first, and neither do exorcism,
	 * drunk, minion and bee; callers clear the chain for those.
	 */
	public void effectReverse(){
		cReverseAudio();
	}
	
	/* DSP */
	public void effectHelium(){
		cRemoveEffects();
		cApplyPitch(2f,2048);
	}
	
	public void effectHexafluoride(){
		cRemoveEffects();
		cApplyPitch(0.7f,2048);
	}
	
	/* DSP + REVERSE */
	public void effectExorcism(){
		// Reverses and then lowers pitch, so both changes stack on the sound.
		cReverseAudio();
		cApplyPitch(0.65f,2048);
	}
	
	public void effectDrunk(){// DSP + Frequency Change
		cApplyPitch(2f,2048);
		cChangeFrequency(17640);
	}
	
	/* DSP + ECHO */
	public void effectCave(){	
		cRemoveEffects();
		cApplyEcho(200,0.4f, 1.0f, 0.5f);	
	}
	
	public void effectAlien(){
		cRemoveEffects();
		cApplyPitch(1.7f,1024);	
		cApplyEcho(65,0.6f, 1.0f, 1.0f);	
	}
		
	public void effectMonster(){
		cRemoveEffects();
		cApplyPitch(0.55f,2048);		
	}
	
	public void effectKid(){
		cRemoveEffects();
		cApplyPitch(1.5f,2048);
	}
	
	public void effectMinion(){			
		cApplyPitch(1f,2048);	
		cChangeFrequency(77175f);
	}
	
	public void effectBee(){
		cApplyPitch(2f,2048);	
		cChangeFrequency(77175f);
	}
	
	public void effectChurch(){
		// Stacks five stages in order: pitch, echo, high-pass at 300, low-pass at 3000 and
		// distortion.
		cRemoveEffects();
		cApplyPitch(1.0f,2048);
		cApplyEcho(60,0.5f, 1.0f, 0.5f);
		cApplyHighPass(300, 7f);
		cApplyLowPass(3000, 7f);
		cApplyDistortion(0.2f);
	}
	
	public void effectFan(){
		cRemoveEffects();		
		cApplyTremolo(20.0f, 0.8f, 1.0f, 0.0f, 1.0f);
		cApplyDistortion(0.3f);
	}
	
	public void effectUnderwater(){
		cRemoveEffects();		
		cApplyHighPass(100, 7f);
		cApplyLowPass(500, 7f);		
	}
	
	public void effectWalkieTalkie(){
		cRemoveEffects();		
		cApplyHighPass(500, 7f);
		cApplyLowPass(2000, 7f);
		cApplyDistortion(0.1f);
	}
	
	public void effectSmurf(){// DSP + tremolo
		cRemoveEffects();		
		cApplyPitch(1.3f,512);		
		cApplyTremolo(20.0f, 0.3f, 1.0f, 1.0f, 0.0f);	
	}	
	
	public void effectRobot(){// DSP + flange + pitch
		cRemoveEffects();	
		cApplyTremolo(15.0f, 0.7f, 1.0f, 0.0f, 1.0f);	
		cApplyPitch(0.80f,1024);
		cApplyFlange(0.6f, 0.1f);
	}
	
	public void effectOldRadio(){
		cRemoveEffects();
		cApplyHighPass(300, 7f);
		cApplyLowPass(1500, 7f);
		cApplyDistortion(0.8f);
	}
	
	public void effectOnlyVocals(){
		cRemoveEffects();
		cApplyHighPass(460, 6f);			
	}
	
	public void startEffects(){
		mFMODAudioDevice.start();
		cBegin();
		estado = Estado.START;
	}
	
	public void stopEffects(){
		// Clears the effects before ending the engine and stopping the device.
		cRemoveEffects();
		cEnd();
		mFMODAudioDevice.stop();
		estado = Estado.STOP;
	}
	
	public void stopEffectsSave(){
		// Same as stopEffects but leaves the effect chain in place when ending the engine.
		cEnd();
		mFMODAudioDevice.stop();
		estado = Estado.STOP;
	}
	
	public Estado getEstado() {
		return estado;
	}
	
	// JNI Methods
	public native void cBegin();
	/**
	 * These are resolved in the libraries loaded by the constructor; the private ones are reached
	 * only through the preset methods above.
	 */
	public native void cInitSave();
	public native void cPlaySound();
	public native void cPlaySave();
	public native void cStop();
	public native void cUpdate();
	public native void cEnd();
	public native void cEndSave();
	public native boolean cIsPlayingSound();
	public native boolean cIsPlayingSave();
	public native void cRemoveEffects();
	public native void cReverseAudio();
	
	private native void cChangeFrequency(float frequency);
	private native void cApplyReverb(float roomsize, float damp, float wet, float width);
	private native void cApplyPitch(float pitch, int fftsize);	
	private native void cApplyTremolo(float freq, float depth, float waveshape, float spread, float balance);
	private native void cApplyEcho(int ms, float fb, float wetlevel, float drylevel);
	private native void cApplyFlange(float depth, float rate);
	private native void cApplyDistortion(float level);
	private native void cApplyOscillator(int type, float rate);
	private native void cApplyHighPass(int freq, float reso);
	private native void cApplyLowPass(int freq, float reso);
	private native void cApplyChorus(float mix,float rate, float depth);
	
}
