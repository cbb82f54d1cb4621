/*
 * Stand-in for the FMOD Ex sound engine (libfmodex.so): neither the engine nor a sound device is
 * here, so this implements only the functions that jni/main.c calls. Sounds are 16-bit PCM mono
 * WAV files. A channel plays its sound at its frequency in samples a second, backwards when the
 * frequency is negative. With the default output nothing is heard and a channel moves by the wall
 * clock; with FMOD_OUTPUTTYPE_WAVWRITER_NRT each FMOD_System_Update mixes the next block of the
 * playing channels into the WAV file named at FMOD_System_Init (16-bit mono, 44100 Hz). DSP units
 * keep their parameters and pass the sound through unchanged: the effects are not rebuilt.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "fmod.h"

#define OUTPUT_RATE 44100
#define BLOCK 1024
#define MAX_PARAMS 8

struct FMOD_SOUND { short *samples; unsigned int length; float frequency; };
struct FMOD_CHANNEL {
    FMOD_SYSTEM *system;
    FMOD_SOUND *sound;
    double position; /* in samples of the sound, at the time since */
    double since;
    float frequency;
    FMOD_BOOL playing;
};
struct FMOD_SYSTEM {
    FMOD_OUTPUTTYPE output;
    FILE *wav;
    unsigned int written;
    int count;
    FMOD_CHANNEL *channels;
};
struct FMOD_DSP { FMOD_DSP_TYPE type; float params[MAX_PARAMS]; FMOD_SYSTEM *system; };

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

/* Folds the time since the last change into the position; a channel past either end stops. */
static void settle(FMOD_CHANNEL *c) {
    if (!c->playing) return;
    if (c->system->output != FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        double t = now();
        c->position += (t - c->since) * c->frequency;
        c->since = t;
    }
    if (c->position < 0 || c->position >= c->sound->length) c->playing = 0;
}

static unsigned int get16(const unsigned char *b) { return b[0] | b[1] << 8; }
static unsigned int get32(const unsigned char *b) { return get16(b) | get16(b + 2) << 16; }

static void put32(FILE *f, unsigned int v) {
    fputc(v & 0xff, f); fputc(v >> 8 & 0xff, f); fputc(v >> 16 & 0xff, f); fputc(v >> 24, f);
}

static void wavHeader(FILE *f, unsigned int dataSize) {
    fseek(f, 0, SEEK_SET);
    fputs("RIFF", f); put32(f, 36 + dataSize); fputs("WAVEfmt ", f); put32(f, 16);
    put32(f, 1 | 1 << 16); /* PCM, mono */
    put32(f, OUTPUT_RATE); put32(f, OUTPUT_RATE * 2); put32(f, 2 | 16 << 16); /* block 2, 16 bits */
    fputs("data", f); put32(f, dataSize);
}

FMOD_RESULT FMOD_System_Create(FMOD_SYSTEM **system) {
    *system = calloc(1, sizeof(FMOD_SYSTEM));
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output) {
    system->output = output;
    return FMOD_OK;
}

/* For the WAV writer, extradriverdata is the output file's name. */
FMOD_RESULT FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata) {
    int i;
    if (system->output == FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        system->wav = fopen((const char *) extradriverdata, "wb");
        if (!system->wav) return FMOD_ERR_OUTPUT_INIT;
        wavHeader(system->wav, 0);
    }
    system->count = maxchannels;
    system->channels = calloc(maxchannels, sizeof(FMOD_CHANNEL));
    for (i = 0; i < maxchannels; i++) system->channels[i].system = system;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name, FMOD_MODE mode,
                                    FMOD_CREATESOUNDEXINFO *exinfo, FMOD_SOUND **sound) {
    unsigned char h[16];
    unsigned int size, rate = 0;
    int pcm16mono = 0;
    FILE *f = fopen(name, "rb");
    if (!f) return FMOD_ERR_FILE_NOTFOUND;
    if (fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        while (fread(h, 1, 8, f) == 8) {
            size = get32(h + 4);
            if (!memcmp(h, "fmt ", 4) && size >= 16 && fread(h, 1, 16, f) == 16) {
                pcm16mono = get16(h) == 1 && get16(h + 2) == 1 && get16(h + 14) == 16;
                rate = get32(h + 4);
                size -= 16;
            } else if (!memcmp(h, "data", 4) && pcm16mono) {
                FMOD_SOUND *s = calloc(1, sizeof(FMOD_SOUND));
                s->samples = malloc(size + 2);
                s->length = fread(s->samples, 2, size / 2, f);
                s->frequency = rate;
                fclose(f);
                *sound = s;
                return FMOD_OK;
            }
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(f);
    return FMOD_ERR_FORMAT;
}

FMOD_RESULT FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_CHANNELINDEX channelid, FMOD_SOUND *sound,
                                  FMOD_BOOL paused, FMOD_CHANNEL **channel) {
    int i;
    for (i = 0; i < system->count; i++) {
        FMOD_CHANNEL *c = &system->channels[i];
        settle(c);
        if (!c->playing) {
            c->sound = sound;
            c->position = 0;
            c->since = now();
            c->frequency = sound->frequency;
            c->playing = !paused;
            *channel = c;
            return FMOD_OK;
        }
    }
    return FMOD_ERR_CHANNEL_ALLOC;
}

FMOD_RESULT FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp) {
    *dsp = calloc(1, sizeof(FMOD_DSP));
    (*dsp)->type = type;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_AddDSP(FMOD_SYSTEM *system, FMOD_DSP *dsp, FMOD_DSPCONNECTION **connection) {
    dsp->system = system;
    if (connection) *connection = NULL;
    return FMOD_OK;
}

/* Writes the next block of the mix; only the WAV writer has anything to do. */
FMOD_RESULT FMOD_System_Update(FMOD_SYSTEM *system) {
    short block[BLOCK];
    int i, k;
    if (!system->wav) return FMOD_OK;
    for (i = 0; i < BLOCK; i++) {
        int mix = 0;
        for (k = 0; k < system->count; k++) {
            FMOD_CHANNEL *c = &system->channels[k];
            settle(c);
            if (!c->playing) continue;
            mix += c->sound->samples[(unsigned int) c->position];
            c->position += c->frequency / OUTPUT_RATE;
        }
        block[i] = mix > 32767 ? 32767 : mix < -32768 ? -32768 : mix;
    }
    system->written += 2 * fwrite(block, 2, BLOCK, system->wav);
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Close(FMOD_SYSTEM *system) {
    if (system->wav) {
        wavHeader(system->wav, system->written);
        fclose(system->wav);
        system->wav = NULL;
    }
    free(system->channels);
    system->channels = NULL;
    system->count = 0;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Release(FMOD_SYSTEM *system) {
    FMOD_System_Close(system);
    free(system);
    return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype) {
    *length = sound->length;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_Release(FMOD_SOUND *sound) {
    free(sound->samples);
    free(sound);
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying) {
    settle(channel);
    *isplaying = channel->playing;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_Stop(FMOD_CHANNEL *channel) {
    channel->playing = 0;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_GetFrequency(FMOD_CHANNEL *channel, float *frequency) {
    *frequency = channel->frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency) {
    settle(channel);
    channel->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype) {
    channel->position = position;
    channel->since = now();
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_SetParameter(FMOD_DSP *dsp, int index, float value) {
    if (index < 0 || index >= MAX_PARAMS) return FMOD_ERR_INVALID_PARAM;
    dsp->params[index] = value;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Remove(FMOD_DSP *dsp) {
    dsp->system = NULL;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Release(FMOD_DSP *dsp) {
    free(dsp);
    return FMOD_OK;
}
