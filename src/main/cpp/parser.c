/*
 * libParser: parses one complete device frame for com.prirofen.asleep.sleepData.DataParser.
 *
 * Frame (multi-byte values big-endian, signed int16 unless said otherwise):
 *   [0] 0x55  [1] 0xAA
 *   [2]   device: 0x01 head band, 0x02 chest patch
 *   [3-4] L = frame length - 5
 *   [5]   sequence number, not checked
 *   [6]   packet type, payload from [7]; no checksum
 *
 *   type       from   payload from [7]                             native        returns
 *   0x01/0x02  head   n >= 16 EEG samples, 1 LSB = 1 uV            checkWearEEG  1 worn, 0 not
 *                     (two EEG modes; the app calls the type eegType, see posture below)
 *   0xF8       head   [7] pulse rate bpm, [8] SpO2 %  (0 = none)    parseXLXY     {pulse, spo2}
 *   0xF4       head   n >= 1 samples x,y,z acceleration in mg       parseTW       posture code
 *   0xE4       chest  same as 0xF4                                  parseTW       posture code
 *   0xFC       head   [7-8] forehead temperature, 0.01 degC         parseEW       degC
 *   0xF0       chest  [7] heart rate bpm, [8..] ECG samples;        parseECG      heart rate
 *                     a 10-byte 0xF0 frame means leads off ([7] = 0)
 *   0xEC       chest  [7] respiration rate /min, [8..] waveform     parseHX       respiration rate
 *   0xEF       head   [7] battery %     (read by the app itself)
 *   0x00       chest  [7] battery %     (read by the app itself)
 * Head power-off notice (app side): a 6-byte notification whose [4] = 0x06, [5] = 0xF0, e.g. A5 5A 01 00 06 F0.
 * Frames longer than a notification come split; only the first piece starts with 55 AA.
 *
 * Worn EEG: no sample at the int16 rails and peak-to-peak between 5 and 1000 uV.
 * Posture, from the mean acceleration (device axes: x to the left ear, y to the crown, z out of the
 * forehead): the axis with the largest magnitude, at least 500 mg, wins:
 *   z+ 2 supine, z- 5 prone, x+ 3 right side, x- 4 left side, y+ 7 upright, y- 6 inverted.
 * While the head band sends 0x01 EEG frames its posture samples come from a sensor turned 90 degrees
 * about z (x to the crown, y to the right ear), so the raw codes swap 3<->7 and 4<->6; the app swaps
 * them back.
 * A short, wrong or missing frame gives: checkWearEEG 0, parseXLXY {-1, -1}, parseTW/ECG/HX -1, parseEW -1.0.
 */
#include <jni.h>
#include <stdlib.h>

#define EEG_MIN_SAMPLES 16
#define EEG_MIN_P2P 5
#define EEG_MAX_P2P 1000
#define GRAVITY_MIN 500

/* Copies the frame and checks header, type and minimum length. Returns the length or -1. */
static int load(JNIEnv *env, jbyteArray in, jint len, int type, int type2, int min, unsigned char **out) {
    if (in == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, in);
    int n = len < size ? len : size;
    if (n < 7 || n < min) {
        return -1;
    }
    unsigned char *buf = malloc(n);
    if (buf == NULL) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) buf);
    if (buf[0] != 0x55 || buf[1] != 0xAA || (buf[6] != type && buf[6] != type2)) {
        free(buf);
        return -1;
    }
    *out = buf;
    return n;
}

static int s16(const unsigned char *p) {
    return (short) ((p[0] << 8) | p[1]);
}

JNIEXPORT jint JNICALL
Java_com_prirofen_asleep_sleepData_DataParser_checkWearEEG(JNIEnv *env, jclass cls, jbyteArray in, jint len) {
    unsigned char *f;
    int n = load(env, in, len, 0x01, 0x02, 7 + 2 * EEG_MIN_SAMPLES, &f);
    if (n < 0) {
        return 0;
    }
    int count = (n - 7) / 2, min = 32767, max = -32768, saturated = 0;
    for (int i = 0; i < count; i++) {
        int v = s16(f + 7 + 2 * i);
        if (v == 32767 || v == -32768) {
            saturated = 1;
        }
        if (v < min) min = v;
        if (v > max) max = v;
    }
    free(f);
    int p2p = max - min;
    return !saturated && p2p >= EEG_MIN_P2P && p2p <= EEG_MAX_P2P ? 1 : 0;
}

JNIEXPORT jintArray JNICALL
Java_com_prirofen_asleep_sleepData_DataParser_parseXLXY(JNIEnv *env, jclass cls, jbyteArray in, jint len) {
    jint result[2] = {-1, -1};
    unsigned char *f;
    if (load(env, in, len, 0xF8, 0xF8, 9, &f) >= 0) {
        result[0] = f[7];
        result[1] = f[8];
        free(f);
    }
    jintArray array = (*env)->NewIntArray(env, 2);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, 2, result);
    }
    return array;
}

JNIEXPORT jint JNICALL
Java_com_prirofen_asleep_sleepData_DataParser_parseTW(JNIEnv *env, jclass cls, jbyteArray in, jint len) {
    unsigned char *f;
    int n = load(env, in, len, 0xF4, 0xE4, 13, &f);
    if (n < 0) {
        return -1;
    }
    int count = (n - 7) / 6;
    long sum[3] = {0, 0, 0};
    for (int i = 0; i < count; i++) {
        for (int a = 0; a < 3; a++) {
            sum[a] += s16(f + 7 + 6 * i + 2 * a);
        }
    }
    free(f);
    int axis = 0;
    for (int a = 1; a < 3; a++) {
        if (labs(sum[a]) > labs(sum[axis])) {
            axis = a;
        }
    }
    if (labs(sum[axis]) < (long) GRAVITY_MIN * count) {
        return -1;
    }
    static const int codes[3][2] = {{3, 4}, {7, 6}, {2, 5}};
    return codes[axis][sum[axis] < 0];
}

JNIEXPORT jfloat JNICALL
Java_com_prirofen_asleep_sleepData_DataParser_parseEW(JNIEnv *env, jclass cls, jbyteArray in, jint len) {
    unsigned char *f;
    if (load(env, in, len, 0xFC, 0xFC, 9, &f) < 0) {
        return -1.0f;
    }
    float t = s16(f + 7) / 100.0f;
    free(f);
    return t;
}

/* Reads the rate byte [7] of a chest frame of the given type. */
static jint rate(JNIEnv *env, jbyteArray in, jint len, int type) {
    unsigned char *f;
    if (load(env, in, len, type, type, 8, &f) < 0) {
        return -1;
    }
    jint r = f[7];
    free(f);
    return r;
}

JNIEXPORT jint JNICALL
Java_com_prirofen_asleep_sleepData_DataParser_parseECG(JNIEnv *env, jclass cls, jbyteArray in, jint len) {
    return rate(env, in, len, 0xF0);
}

JNIEXPORT jint JNICALL
Java_com_prirofen_asleep_sleepData_DataParser_parseHX(JNIEnv *env, jclass cls, jbyteArray in, jint len) {
    return rate(env, in, len, 0xEC);
}
