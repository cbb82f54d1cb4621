/*
 * The native side of com.gallanex.free.Effects, over the FMOD Ex C API. A real-time player plays
 * the recording VoiceChanger/Temp/Temp.wav; from cInitSave until cEndSave a second player, whose
 * output is FMOD's WAV writer in non-real-time mode, renders it into Modificado.wav beside it, and
 * the effect calls act on that one. The paths come from RecordingActivity.getFilename().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "fmod.h"

#define MAX_CHANNELS 32
#define MAX_DSPS 16

typedef struct {
    FMOD_SYSTEM *system;
    FMOD_SOUND *sound;
    FMOD_CHANNEL *channel;
    FMOD_DSP *dsps[MAX_DSPS];
    int dspCount;
} Player;

static Player live, save;
/* Playback is polled from background threads while the UI thread changes it. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Player *current(void) {
    return save.system ? &save : &live;
}

static void recordingPath(JNIEnv *env, char *path, size_t size) {
    jclass cls = (*env)->FindClass(env, "com/gallanex/free/RecordingActivity");
    jmethodID getFilename = (*env)->GetStaticMethodID(env, cls, "getFilename", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallStaticObjectMethod(env, cls, getFilename);
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(path, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

static void removeEffects(Player *p) {
    int i;
    for (i = 0; i < p->dspCount; i++) {
        FMOD_DSP_Remove(p->dsps[i]);
        FMOD_DSP_Release(p->dsps[i]);
    }
    p->dspCount = 0;
}

static void closePlayer(Player *p) {
    removeEffects(p);
    if (p->sound) FMOD_Sound_Release(p->sound);
    if (p->system) FMOD_System_Release(p->system);
    memset(p, 0, sizeof(Player));
}

/* outFile NULL: real-time output; else the WAV writer into outFile. */
static void openPlayer(JNIEnv *env, Player *p, const char *outFile) {
    char path[1024];
    recordingPath(env, path, sizeof(path));
    closePlayer(p);
    FMOD_System_Create(&p->system);
    if (outFile) {
        char out[1024];
        snprintf(out, sizeof(out), "%.*s/%s", (int) (strrchr(path, '/') - path), path, outFile);
        FMOD_System_SetOutput(p->system, FMOD_OUTPUTTYPE_WAVWRITER_NRT);
        FMOD_System_Init(p->system, MAX_CHANNELS, FMOD_INIT_NORMAL, out);
    } else {
        FMOD_System_Init(p->system, MAX_CHANNELS, FMOD_INIT_NORMAL, NULL);
    }
    if (FMOD_System_CreateSound(p->system, path, FMOD_DEFAULT, NULL, &p->sound) != FMOD_OK) p->sound = NULL;
}

static void play(Player *p) {
    if (p->sound) FMOD_System_PlaySound(p->system, FMOD_CHANNEL_FREE, p->sound, 0, &p->channel);
}

static jboolean isPlaying(Player *p) {
    FMOD_BOOL playing = 0;
    if (p->channel) FMOD_Channel_IsPlaying(p->channel, &playing);
    return playing ? JNI_TRUE : JNI_FALSE;
}

/* Adds a DSP of the type to the current player; the rest are (parameter index, value) pairs. */
static void addDsp(FMOD_DSP_TYPE type, int count, ...) {
    Player *p;
    FMOD_DSP *dsp;
    va_list args;
    int i;
    pthread_mutex_lock(&lock);
    p = current();
    if (p->system && p->dspCount < MAX_DSPS && FMOD_System_CreateDSPByType(p->system, type, &dsp) == FMOD_OK) {
        va_start(args, count);
        for (i = 0; i < count; i++) {
            int index = va_arg(args, int);
            FMOD_DSP_SetParameter(dsp, index, (float) va_arg(args, double));
        }
        va_end(args);
        FMOD_System_AddDSP(p->system, dsp, NULL);
        p->dsps[p->dspCount++] = dsp;
    }
    pthread_mutex_unlock(&lock);
}

/* Plays backwards from the sound's end: the same frequency, negated. */
static void reverse(Player *p) {
    unsigned int length;
    float frequency;
    if (!p->channel) return;
    FMOD_Sound_GetLength(p->sound, &length, FMOD_TIMEUNIT_PCM);
    FMOD_Channel_GetFrequency(p->channel, &frequency);
    FMOD_Channel_SetFrequency(p->channel, -frequency);
    FMOD_Channel_SetPosition(p->channel, length - 1, FMOD_TIMEUNIT_PCM);
}

/* Each poll of the save renders its next block into the file. */
static jboolean isPlayingSave(void) {
    if (save.system) FMOD_System_Update(save.system);
    return isPlaying(&save);
}

#define EFFECTS(name) JNICALL Java_com_gallanex_free_Effects_##name
#define LOCKED(statement) do { pthread_mutex_lock(&lock); statement; pthread_mutex_unlock(&lock); } while (0)

JNIEXPORT void EFFECTS(cBegin)(JNIEnv *env, jobject thiz) { LOCKED(openPlayer(env, &live, NULL)); }
JNIEXPORT void EFFECTS(cEnd)(JNIEnv *env, jobject thiz) { LOCKED(closePlayer(&live)); }
JNIEXPORT void EFFECTS(cInitSave)(JNIEnv *env, jobject thiz) { LOCKED(openPlayer(env, &save, "Modificado.wav")); }
JNIEXPORT void EFFECTS(cEndSave)(JNIEnv *env, jobject thiz) { LOCKED(closePlayer(&save)); }
JNIEXPORT void EFFECTS(cPlaySound)(JNIEnv *env, jobject thiz) { LOCKED(play(&live)); }
JNIEXPORT void EFFECTS(cPlaySave)(JNIEnv *env, jobject thiz) { LOCKED(play(&save)); }
JNIEXPORT void EFFECTS(cStop)(JNIEnv *env, jobject thiz) { LOCKED(if (live.channel) FMOD_Channel_Stop(live.channel)); }
JNIEXPORT void EFFECTS(cRemoveEffects)(JNIEnv *env, jobject thiz) { LOCKED(removeEffects(current())); }
JNIEXPORT void EFFECTS(cReverseAudio)(JNIEnv *env, jobject thiz) { LOCKED(reverse(current())); }

JNIEXPORT jboolean EFFECTS(cIsPlayingSound)(JNIEnv *env, jobject thiz) {
    jboolean playing;
    LOCKED(playing = isPlaying(&live));
    return playing;
}

JNIEXPORT jboolean EFFECTS(cIsPlayingSave)(JNIEnv *env, jobject thiz) {
    jboolean playing;
    LOCKED(playing = isPlayingSave());
    return playing;
}

JNIEXPORT void EFFECTS(cChangeFrequency)(JNIEnv *env, jobject thiz, jfloat frequency) {
    LOCKED(if (current()->channel) FMOD_Channel_SetFrequency(current()->channel, frequency));
}

JNIEXPORT void EFFECTS(cApplyPitch)(JNIEnv *env, jobject thiz, jfloat pitch, jint fftsize) {
    addDsp(FMOD_DSP_TYPE_PITCHSHIFT, 2, FMOD_DSP_PITCHSHIFT_PITCH, (double) pitch,
           FMOD_DSP_PITCHSHIFT_FFTSIZE, (double) fftsize);
}

JNIEXPORT void EFFECTS(cApplyTremolo)(JNIEnv *env, jobject thiz, jfloat freq, jfloat depth, jfloat waveshape,
                                      jfloat spread, jfloat balance) {
    addDsp(FMOD_DSP_TYPE_TREMOLO, 5, FMOD_DSP_TREMOLO_FREQUENCY, (double) freq, FMOD_DSP_TREMOLO_DEPTH,
           (double) depth, FMOD_DSP_TREMOLO_SHAPE, (double) waveshape, FMOD_DSP_TREMOLO_SPREAD,
           (double) spread, FMOD_DSP_TREMOLO_SKEW, (double) balance);
}

JNIEXPORT void EFFECTS(cApplyEcho)(JNIEnv *env, jobject thiz, jint ms, jfloat fb, jfloat wetlevel, jfloat drylevel) {
    addDsp(FMOD_DSP_TYPE_ECHO, 4, FMOD_DSP_ECHO_DELAY, (double) ms, FMOD_DSP_ECHO_DECAYRATIO, (double) fb,
           FMOD_DSP_ECHO_WETMIX, (double) wetlevel, FMOD_DSP_ECHO_DRYMIX, (double) drylevel);
}

JNIEXPORT void EFFECTS(cApplyFlange)(JNIEnv *env, jobject thiz, jfloat depth, jfloat rate) {
    addDsp(FMOD_DSP_TYPE_FLANGE, 2, FMOD_DSP_FLANGE_DEPTH, (double) depth, FMOD_DSP_FLANGE_RATE, (double) rate);
}

JNIEXPORT void EFFECTS(cApplyDistortion)(JNIEnv *env, jobject thiz, jfloat level) {
    addDsp(FMOD_DSP_TYPE_DISTORTION, 1, FMOD_DSP_DISTORTION_LEVEL, (double) level);
}

JNIEXPORT void EFFECTS(cApplyHighPass)(JNIEnv *env, jobject thiz, jint freq, jfloat reso) {
    addDsp(FMOD_DSP_TYPE_HIGHPASS, 2, FMOD_DSP_HIGHPASS_CUTOFF, (double) freq, FMOD_DSP_HIGHPASS_RESONANCE,
           (double) reso);
}

JNIEXPORT void EFFECTS(cApplyLowPass)(JNIEnv *env, jobject thiz, jint freq, jfloat reso) {
    addDsp(FMOD_DSP_TYPE_LOWPASS, 2, FMOD_DSP_LOWPASS_CUTOFF, (double) freq, FMOD_DSP_LOWPASS_RESONANCE,
           (double) reso);
}
