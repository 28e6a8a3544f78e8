/*
 * Stand-in for libBreath_V1_0_1, the maker's native breath-analysis library that BreathAnalyzer
 * loads, written from its two callers. It reads a 16-bit PCM WAV file (mono or stereo, any rate),
 * follows its loudness envelope in 100 ms windows, and counts a breath at each rise of that
 * envelope from below 40% to above 60% of its range. A file it cannot read gives -1.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static uint32_t le(const unsigned char *b, int n) {
    uint32_t v = 0;
    while (n--) v = v << 8 | b[n];
    return v;
}

/* Counts the rises of the loudness envelope of the frames that follow in the file. */
static int count_rises(FILE *f, long frames, int channels, int rate) {
    long window = rate / 10 > 0 ? rate / 10 : 1, n = frames / window, i, j;
    double *env = malloc((n + 1) * sizeof(double)), min = INFINITY, max = 0, lo, hi;
    int16_t *buf = malloc(window * channels * sizeof(int16_t));
    int rises = 0, below = 0;
    for (i = 0; i < n && fread(buf, sizeof(int16_t) * channels, window, f) == (size_t) window; i++) {
        double sum = 0;
        for (j = 0; j < window * channels; j++) sum += (double) buf[j] * buf[j];
        env[i] = sqrt(sum / (window * channels));
        min = fmin(min, env[i]);
        max = fmax(max, env[i]);
    }
    lo = min + 0.4 * (max - min);
    hi = min + 0.6 * (max - min);
    for (n = i, i = 0; i < n; i++) {
        if (env[i] < lo) {
            below = 1;
        } else if (env[i] > hi && below) {
            rises++;
            below = 0;
        }
    }
    free(buf);
    free(env);
    return rises;
}

/* The breaths in the WAV file, and its length in seconds; -1 when it cannot be read. */
static int count_breaths(const char *path, double *seconds) {
    unsigned char head[12], chunk[8], fmt[16];
    int channels = 0, rate = 0, breaths = -1;
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    if (fread(head, 1, 12, f) == 12 && !memcmp(head, "RIFF", 4) && !memcmp(head + 8, "WAVE", 4)) {
        while (fread(chunk, 1, 8, f) == 8) {
            uint32_t size = le(chunk + 4, 4);
            if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(fmt, 1, 16, f) == 16) {
                if (le(fmt, 2) != 1 || le(fmt + 14, 2) != 16) break;
                channels = le(fmt + 2, 2);
                rate = le(fmt + 4, 4);
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(chunk, "data", 4) && channels > 0 && rate > 0) {
                long frames = size / (2 * channels);
                breaths = count_rises(f, frames, channels, rate);
                *seconds = (double) frames / rate;
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return breaths;
}

static jint analyse(JNIEnv *env, jstring path, int per_minute) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    double seconds = 0;
    int breaths = count_breaths(file, &seconds);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (breaths < 0 || !per_minute) return breaths;
    return seconds > 0 ? (jint) lround(breaths * 60 / seconds) : 0;
}

JNIEXPORT jint JNICALL Java_com_lanriren_algo_breath_BreathAnalyzer_breathRateFromWavFile(
        JNIEnv *env, jclass cls, jstring path) {
    return analyse(env, path, 1);
}

JNIEXPORT jint JNICALL Java_com_lanriren_algo_breath_BreathAnalyzer_pulmonaryFromWavFile(
        JNIEnv *env, jclass cls, jstring path) {
    return analyse(env, path, 0);
}
