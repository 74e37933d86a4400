/*
 * Stand-in for libvnilib, the board library of the box (native code of the device, not here).
 * It implements every native method of com.garmetec.vilib.Vnilib with one global state, since
 * VIapi and LibService make separate Vnilib objects. The DTV control setters keep what they get
 * and the matching getters give it back; DtvCtrlEmg gives the emergency flag of the on-air file
 * (VOGUE_AIR, default stubs/air.txt; for "emergency|1|N" only during the N seconds from the first
 * reading of the file as it was last written, then 0) and DtvCtrlInit its "dtvinit|N" line (N:
 * the error code of a tuner that fails to start; both 0 when the file has no such line); ChToFreq
 * gives the centre frequency in kHz of a Japanese terrestrial channel; the TOT date and time is the
 * local clock; the rest return 0 or do nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FN(name) Java_com_garmetec_vilib_Vnilib_##name

static int ctrl_init;
static int emg_svc;

static const char *air_path(void)
{
    const char *path = getenv("VOGUE_AIR");

    return path && *path ? path : "stubs/air.txt";
}

/*
 * N of the on-air file's "key|N" line (key given with its "|"), 0 when it has none; M of a
 * "key|N|M" line goes to *next when next is not NULL (0 when the line has none).
 */
static int air_value(const char *key, int *next)
{
    char line[1024];
    int value = 0;
    FILE *f = fopen(air_path(), "r");

    if (next != NULL)
        *next = 0;
    if (f == NULL)
        return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, key, strlen(key)) == 0) {
            char *bar = strchr(line + strlen(key), '|');

            value = atoi(line + strlen(key));
            if (next != NULL)
                *next = bar != NULL ? atoi(bar + 1) : 0;
        }
    }
    fclose(f);
    return value;
}

static long tot_field(int which)
{
    time_t now = time(NULL);
    struct tm tm;

    localtime_r(&now, &tm);
    switch (which) {
    case 0: return tm.tm_year + 1900;
    case 1: return tm.tm_mon + 1;
    case 2: return tm.tm_mday;
    case 3: return tm.tm_hour;
    case 4: return tm.tm_min;
    default: return tm.tm_sec;
    }
}

JNIEXPORT jint JNICALL FN(Init)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL FN(DtvInit)(JNIEnv *env, jobject self, jint a) { return 0; }
JNIEXPORT jint JNICALL FN(DtvDeinit)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(DtvStart)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(DtvStop)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL FN(DtvCtrlInit)(JNIEnv *env, jobject self, jint a) { ctrl_init = a; return air_value("dtvinit|", NULL); }
JNIEXPORT jint JNICALL FN(DtvCtrlGetInit)(JNIEnv *env, jobject self) { return ctrl_init; }
JNIEXPORT void JNICALL FN(DtvCtrlDeinit)(JNIEnv *env, jobject self, jint a) { ctrl_init = 0; }
JNIEXPORT void JNICALL FN(DtvCtrlTsout)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT void JNICALL FN(DtvCtrlMode)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT void JNICALL FN(DtvCtrlBufsize)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT jint JNICALL FN(DtvCtrlBuflevel)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL FN(DtvCtrlDss)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT void JNICALL FN(DtvCtrlChannel)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT jint JNICALL FN(DtvCtrlLock)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jfloat JNICALL FN(DtvCtrlCn)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jdouble JNICALL FN(DtvCtrlBer)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL FN(DtvCtrlTsid)(JNIEnv *env, jobject self, jlong a) { }
JNIEXPORT void JNICALL FN(DtvCtrlQuitloop)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT jint JNICALL FN(DtvCtrlRunstate)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL FN(DtvCtrlRstemg)(JNIEnv *env, jobject self) { }
JNIEXPORT jint JNICALL FN(DtvCtrlEmg)(JNIEnv *env, jobject self)
{
    static struct timespec written;     /* when the file read first was written */
    static time_t first;
    struct stat st;
    int seconds, flag = air_value("emergency|", &seconds);

    if (stat(air_path(), &st) == 0
            && (st.st_mtim.tv_sec != written.tv_sec || st.st_mtim.tv_nsec != written.tv_nsec)) {
        written = st.st_mtim;
        first = time(NULL);
    }
    return seconds > 0 && time(NULL) >= first + seconds ? 0 : flag;
}
JNIEXPORT void JNICALL FN(SetDtvEmgSvc)(JNIEnv *env, jobject self, jint a) { emg_svc = a; }
JNIEXPORT jint JNICALL FN(GetDtvEmgSvc)(JNIEnv *env, jobject self) { return emg_svc; }

JNIEXPORT jlong JNICALL FN(DtvCtrlYear)(JNIEnv *env, jobject self) { return tot_field(0); }
JNIEXPORT jlong JNICALL FN(DtvCtrlMonth)(JNIEnv *env, jobject self) { return tot_field(1); }
JNIEXPORT jlong JNICALL FN(DtvCtrlDay)(JNIEnv *env, jobject self) { return tot_field(2); }
JNIEXPORT jlong JNICALL FN(DtvCtrlHour)(JNIEnv *env, jobject self) { return tot_field(3); }
JNIEXPORT jlong JNICALL FN(DtvCtrlMin)(JNIEnv *env, jobject self) { return tot_field(4); }
JNIEXPORT jlong JNICALL FN(DtvCtrlSec)(JNIEnv *env, jobject self) { return tot_field(5); }

JNIEXPORT void JNICALL FN(CECmode)(JNIEnv *env, jobject self, jint a) { }
JNIEXPORT jint JNICALL FN(CECinit)(JNIEnv *env, jobject self) { return 1; }
JNIEXPORT jint JNICALL FN(CECgetPA)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL FN(CEConeTouchPlay)(JNIEnv *env, jobject self, jint a, jint b) { }
JNIEXPORT void JNICALL FN(CECstandBy)(JNIEnv *env, jobject self, jint a, jint b) { }

JNIEXPORT jint JNICALL FN(GetDTVHw)(JNIEnv *env, jobject self) { return 1; }
JNIEXPORT jint JNICALL FN(GetGpio36)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(SetGpio36)(JNIEnv *env, jobject self, jint a) { return 0; }

/* Japanese terrestrial channels: VHF 1-3, 4-7, 8-12 and UHF 13-62, 6 MHz apart, centre + 1/7 MHz. */
JNIEXPORT jint JNICALL FN(ChToFreq)(JNIEnv *env, jobject self, jint ch)
{
    if (ch >= 13 && ch <= 62)
        return 473143 + (ch - 13) * 6000;
    if (ch >= 8 && ch <= 12)
        return 195143 + (ch - 8) * 6000;
    if (ch >= 4 && ch <= 7)
        return 173143 + (ch - 4) * 6000;
    if (ch >= 1 && ch <= 3)
        return 93143 + (ch - 1) * 6000;
    return 0;
}

JNIEXPORT jint JNICALL FN(WdMode)(JNIEnv *env, jobject self, jint a) { return 0; }

JNIEXPORT jint JNICALL FN(HecVsampleStart)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(HecVsampleStop)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(HecVsampleState)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(HecServerStart)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(HecServerStop)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(HecServerState)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL FN(I2Cinit)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL FN(I2Cdeinit)(JNIEnv *env, jobject self) { }
JNIEXPORT jint JNICALL FN(I2Cread)(JNIEnv *env, jobject self, jintArray a, jint b, jintArray c, jint d) { return 0; }
JNIEXPORT jint JNICALL FN(I2Cwrite)(JNIEnv *env, jobject self, jintArray a, jint b) { return 0; }
