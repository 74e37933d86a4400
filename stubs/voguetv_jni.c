/*
 * Stand-in for libvoguetv_jni, the tuner middleware of the box (native code of the device, not
 * here). It replays the on-air file (VOGUE_AIR, default stubs/air.txt under the current folder),
 * read at nativeInitialize, and implements every native method of
 * jp.co.garmetec.voguetv.VogueTuner. Scans, tuning and the event scan call back TvService's static
 * on* methods on the calling thread with what the file has on air, and write the channel, event
 * and last-channel rows into the SQLite files of the service's files folder. A thread of its own
 * reports every few seconds, as the tuner does: the tuned service's level while live, and the
 * emergency flag while the file says emergency 1 (for emergency|1|N, N seconds from the reading of
 * the file, then the drop to 0 once). Setters keep what they are given for their getters; the rest
 * only log.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <sqlite3.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_jp_co_garmetec_voguetv_VogueTuner_##name
#define LOG(...) fprintf(stderr, "voguetv_jni: " __VA_ARGS__)

#define MAX_SERVICES 64
#define MAX_EVENTS 1024
#define MAX_DEBUG 64
#define REPORT_PERIOD 3         /* seconds between two reports of the tuner's thread */
#define NOISE_FLOOR_DBM (-99)   /* reception power is the noise floor plus the C/N */

struct service {
    int type, freq, sid, channel_no, remote_key, one_seg, sub_channel, affiliation, audio_count;
    double cn;
    char name[128], transport[128], caption[256];
    int found;                  /* detected by the last channel scan */
};

struct event {
    int sid, eid, start, duration, genre;
    char title[256], description[512], extended[1024];
};

/* The on-air file. start of an event is its offset plus air_base, the minute the file was read. */
static struct service services[MAX_SERVICES];
static struct event events[MAX_EVENTS];
static int n_services, n_events, air_base, emergency;
static time_t emergency_end;            /* when the flag drops to 0; 0: never */
static char bcas[64];

/* What the setters keep, afresh from each nativeInitialize. */
static int audio_def, caption_def, lna, lnb, debug_raw;
static int debug_code[MAX_DEBUG], debug_value[MAX_DEBUG], n_debug;
static int scanning;
static const struct service *tuned;    /* the service of the last tune */
static int tuned_seg, live;            /* its one-seg service is tuned; between a tune and nativeStopLive */

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;   /* service, svc_class, emergency, tuned, live */
static jobject service;
static jclass svc_class, channel_class, caption_class, event_class;
static char files_dir[PATH_MAX];
static int report_thread;

static jmethodID on_scan_status, on_scan_detect, on_scan_complete, on_start_live, on_update_epg,
    on_signal_level, on_audio_num, on_caption_num, on_caption, on_emergency_flag,
    on_event_scan_status;

static const struct { jmethodID *id; const char *name, *sig; } callbacks[] = {
    { &on_scan_status, "onScanStatus", "(Ljava/lang/Object;IIIIDI)V" },
    { &on_scan_detect, "onScanDetect", "(Ljava/lang/Object;Ljava/lang/Object;)V" },
    { &on_scan_complete, "onScanComplete", "(Ljava/lang/Object;)V" },
    { &on_start_live, "onStartLive", "(Ljava/lang/Object;Ljava/lang/Object;)V" },
    { &on_update_epg, "onUpdateEpg", "(Ljava/lang/Object;Ljava/lang/Object;)V" },
    { &on_signal_level, "onSignalLevel", "(Ljava/lang/Object;IIII)V" },
    { &on_audio_num, "onAudioNum", "(Ljava/lang/Object;II)V" },
    { &on_caption_num, "onCaptionNum", "(Ljava/lang/Object;II)V" },
    { &on_caption, "onCaption", "(Ljava/lang/Object;Ljava/lang/Object;)V" },
    { &on_emergency_flag, "onEmergencyFlag", "(Ljava/lang/Object;I)V" },
    { &on_event_scan_status, "onEventScanStatus", "(Ljava/lang/Object;III)V" },
};

/*
 * Calls a static on* method of TvService; the first argument after id is the service. An
 * exception it throws is printed and cleared, so the other callbacks still run.
 */
static void cb(JNIEnv *env, jclass cls, jmethodID id, ...)
{
    va_list ap;

    va_start(ap, id);
    (*env)->CallStaticVoidMethodV(env, cls, id, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jobject new_object(JNIEnv *env, jclass cls)
{
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

/* Calls the setter name (signature sig) of obj, an instance of cls. */
static void put(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *sig, ...)
{
    va_list ap;

    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, obj, (*env)->GetMethodID(env, cls, name, sig), ap);
    va_end(ap);
}

static void put_str(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *s)
{
    jstring js = (*env)->NewStringUTF(env, s);

    put(env, cls, obj, name, "(Ljava/lang/String;)V", js);
    (*env)->DeleteLocalRef(env, js);
}

static jobject channel_info(JNIEnv *env, const struct service *s)
{
    jclass c = channel_class;
    jobject o = new_object(env, c);

    put(env, c, o, "setType", "(I)V", s->type);
    put(env, c, o, "setFrequency", "(I)V", s->freq);
    put(env, c, o, "setServiceId", "(I)V", s->sid);
    put(env, c, o, "setChannelNo", "(I)V", s->channel_no);
    put(env, c, o, "setSubChannelNo", "(I)V", s->sub_channel);
    put(env, c, o, "setRemokonNo", "(I)V", s->remote_key);
    put_str(env, c, o, "setTransportName", s->transport);
    put_str(env, c, o, "setChannelName", s->name);
    put(env, c, o, "setOneSegServiceId", "(I)V", s->one_seg);
    put(env, c, o, "setFreeCa", "(I)V", 1);     /* free to air: 0 would mark it scrambled */
    put(env, c, o, "setCurrentCn", "(D)V", s->cn);
    put(env, c, o, "setMaxCn", "(D)V", s->cn);
    put(env, c, o, "setMaxPower", "(I)V", NOISE_FLOOR_DBM + (int)s->cn);
    put(env, c, o, "setEnable", "(I)V", 1);
    put(env, c, o, "setAffilicationId", "(I)V", s->affiliation);
    return o;
}

static jobject event_info(JNIEnv *env, int type, const struct event *e)
{
    jclass c = event_class;
    jobject o = new_object(env, c);

    put(env, c, o, "setType", "(I)V", type);
    put(env, c, o, "setServiceId", "(I)V", e->sid);
    put(env, c, o, "setEventId", "(I)V", e->eid);
    put(env, c, o, "setStartTime", "(I)V", air_base + e->start);
    put(env, c, o, "setEndTime", "(I)V", air_base + e->start + e->duration);
    put_str(env, c, o, "setTitle", e->title);
    put_str(env, c, o, "setDescription", e->description);
    put(env, c, o, "setCategoryIdLarge", "(I)V", e->genre);
    return o;
}

static struct service *find_service(int freq, int sid)
{
    for (int i = 0; i < n_services; i++) {
        if (services[i].freq == freq && services[i].sid == sid)
            return &services[i];
    }
    return NULL;
}

static struct service *service_of(const struct event *e)
{
    for (int i = 0; i < n_services; i++) {
        if (services[i].sid == e->sid)
            return &services[i];
    }
    return NULL;
}

/* Splits line at '|' into f[0..max-1]; fields past its end are "". */
static void split(char *line, char **f, int max)
{
    char *end = line + strlen(line), *p;
    int n = 0;

    f[n++] = line;
    while (n < max && (p = strchr(f[n - 1], '|')) != NULL) {
        *p = '\0';
        f[n++] = p + 1;
    }
    while (n < max)
        f[n++] = end;
}

static void read_air(void)
{
    const char *path = getenv("VOGUE_AIR");
    char line[4096], *f[14], *p;
    FILE *in;

    n_services = n_events = emergency = 0;
    emergency_end = 0;
    bcas[0] = '\0';
    air_base = (int)(time(NULL) / 60);
    if (path == NULL || *path == '\0')
        path = "stubs/air.txt";
    in = fopen(path, "r");
    if (in == NULL) {
        LOG("no on-air file %s: nothing on air\n", path);
        return;
    }
    while (fgets(line, sizeof line, in) != NULL) {
        if ((p = strchr(line, '#')) != NULL)
            *p = '\0';
        for (p = line + strlen(line); p > line && (p[-1] == '\n' || p[-1] == '\r' || p[-1] == ' ');)
            *--p = '\0';
        if (strncmp(line, "service|", 8) == 0 && n_services < MAX_SERVICES) {
            struct service *s = &services[n_services++];

            split(line + 8, f, 14);
            s->type = atoi(f[0]);
            s->freq = atoi(f[1]);
            s->sid = atoi(f[2]);
            s->channel_no = atoi(f[3]);
            s->remote_key = atoi(f[4]);
            snprintf(s->name, sizeof s->name, "%s", f[5]);
            snprintf(s->transport, sizeof s->transport, "%s", f[6]);
            s->one_seg = atoi(f[7]);
            s->sub_channel = atoi(f[8]);
            s->affiliation = atoi(f[9]);
            s->cn = atof(f[10]);
            s->audio_count = atoi(f[11]);
            snprintf(s->caption, sizeof s->caption, "%s", f[12]);
            s->found = 0;
        } else if (strncmp(line, "event|", 6) == 0 && n_events < MAX_EVENTS) {
            struct event *e = &events[n_events++];

            split(line + 6, f, 8);
            e->sid = atoi(f[0]);
            e->eid = atoi(f[1]);
            e->start = atoi(f[2]);
            e->duration = atoi(f[3]);
            e->genre = atoi(f[4]);
            snprintf(e->title, sizeof e->title, "%s", f[5]);
            snprintf(e->description, sizeof e->description, "%s", f[6]);
            snprintf(e->extended, sizeof e->extended, "%s", f[7]);
        } else if (strncmp(line, "emergency|", 10) == 0) {
            split(line + 10, f, 2);
            emergency = atoi(f[0]);
            emergency_end = atoi(f[1]) > 0 ? time(NULL) + atoi(f[1]) : 0;
        } else if (strncmp(line, "bcas|", 5) == 0) {
            snprintf(bcas, sizeof bcas, "%.63s", line + 5);
        }
    }
    fclose(in);
    LOG("%s: %d services, %d events, emergency %d\n", path, n_services, n_events, emergency);
}

/* Opens name in the service's files folder read-write; the app ships every one of them. */
static sqlite3 *db_open(const char *name)
{
    char path[PATH_MAX + 64];
    sqlite3 *db;

    snprintf(path, sizeof path, "%s/%s", files_dir, name);
    if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE, NULL) != SQLITE_OK) {
        LOG("cannot open %s: %s\n", path, sqlite3_errmsg(db));
        sqlite3_close(db);
        return NULL;
    }
    sqlite3_busy_timeout(db, 2000);
    return db;
}

/* Runs stmt once and makes it ready for the next values. */
static void step(sqlite3 *db, sqlite3_stmt *stmt)
{
    if (sqlite3_step(stmt) != SQLITE_DONE)
        LOG("sql: %s\n", sqlite3_errmsg(db));
    sqlite3_reset(stmt);
}

/* The env table keeps its values as text, as TvEnvDatabase writes them. */
static void env_set(sqlite3 *db, const char *name, int value)
{
    sqlite3_stmt *stmt;
    char text[16];

    snprintf(text, sizeof text, "%d", value);
    if (sqlite3_prepare_v2(db, "update env set value = ? where name = ?", -1, &stmt, NULL) != SQLITE_OK)
        return;
    sqlite3_bind_text(stmt, 1, text, -1, SQLITE_TRANSIENT);
    sqlite3_bind_text(stmt, 2, name, -1, SQLITE_STATIC);
    step(db, stmt);
    sqlite3_finalize(stmt);
}

/* type, the service received, C/N x 10, frames per second x 10 (one-seg video runs at 15) */
static void signal_level(JNIEnv *env, jclass cls, jobject svc, const struct service *s, int seg)
{
    cb(env, cls, on_signal_level, svc, s->type, seg ? s->one_seg : s->sid, (int)(s->cn * 10), seg ? 150 : 300);
}

static void *report_loop(void *arg)
{
    JNIEnv *env;

    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL) != JNI_OK)
        return NULL;
    for (;;) {
        jobject svc = NULL;
        jclass cls = NULL;
        const struct service *level = NULL;
        int flag = -1, seg = 0;

        sleep(REPORT_PERIOD);
        pthread_mutex_lock(&lock);
        if (service != NULL) {
            svc = (*env)->NewLocalRef(env, service);
            cls = (*env)->NewLocalRef(env, svc_class);
            if (emergency == 1 && emergency_end != 0 && time(NULL) >= emergency_end)
                emergency = flag = 0;
            else if (emergency == 1)
                flag = 1;
            if (live) {
                level = tuned;
                seg = tuned_seg;
            }
        }
        pthread_mutex_unlock(&lock);
        if (svc != NULL) {
            if (flag >= 0)
                cb(env, cls, on_emergency_flag, svc, flag);
            if (level != NULL)
                signal_level(env, cls, svc, level, seg);
            (*env)->DeleteLocalRef(env, svc);
            (*env)->DeleteLocalRef(env, cls);
        }
    }
    return NULL;
}

/*
 * An app class as the service's class loader sees it: FindClass on this thread first, and the
 * loader's loadClass when FindClass answers with another loader's class or none.
 */
static jclass app_class(JNIEnv *env, jobject loader, jmethodID get_loader, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    char dotted[128];

    if (c == NULL)
        (*env)->ExceptionClear(env);
    if (c == NULL || !(*env)->IsSameObject(env, (*env)->CallObjectMethod(env, c, get_loader), loader)) {
        jmethodID load = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, loader), "loadClass",
                                             "(Ljava/lang/String;)Ljava/lang/Class;");

        snprintf(dotted, sizeof dotted, "%s", name);
        for (char *p = dotted; *p; p++)
            if (*p == '/')
                *p = '.';
        c = (*env)->CallObjectMethod(env, loader, load, (*env)->NewStringUTF(env, dotted));
    }
    return (*env)->NewGlobalRef(env, c);
}

JNIEXPORT jlong JNICALL FN(nativeInitialize)(JNIEnv *env, jobject self, jobject activity)
{
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID get_loader = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"),
                                               "getClassLoader", "()Ljava/lang/ClassLoader;");
    jobject loader = (*env)->CallObjectMethod(env, cls, get_loader);
    jobject dir = (*env)->CallObjectMethod(env, activity,
        (*env)->GetMethodID(env, cls, "getFilesDir", "()Ljava/io/File;"));
    jstring path = (*env)->CallObjectMethod(env, dir,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);

    (*env)->GetJavaVM(env, &jvm);
    snprintf(files_dir, sizeof files_dir, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);

    pthread_mutex_lock(&lock);
    if (service != NULL) {
        (*env)->DeleteGlobalRef(env, service);
        (*env)->DeleteGlobalRef(env, svc_class);
        (*env)->DeleteGlobalRef(env, channel_class);
        (*env)->DeleteGlobalRef(env, caption_class);
        (*env)->DeleteGlobalRef(env, event_class);
    }
    service = (*env)->NewGlobalRef(env, activity);
    svc_class = (*env)->NewGlobalRef(env, cls);
    channel_class = app_class(env, loader, get_loader, "jp/co/garmetec/voguetv/TvChannelInfo");
    caption_class = app_class(env, loader, get_loader, "jp/co/garmetec/voguetv/TvCaptionInfo");
    event_class = app_class(env, loader, get_loader, "jp/co/garmetec/voguetv/TvEventInfo");
    for (size_t i = 0; i < sizeof callbacks / sizeof callbacks[0]; i++)
        *callbacks[i].id = (*env)->GetStaticMethodID(env, cls, callbacks[i].name, callbacks[i].sig);
    read_air();
    audio_def = caption_def = lna = lnb = debug_raw = n_debug = scanning = 0;
    tuned = NULL;
    live = 0;
    if (!report_thread) {
        pthread_t thread;

        report_thread = pthread_create(&thread, NULL, report_loop, NULL) == 0;
        if (report_thread)
            pthread_detach(thread);
    }
    pthread_mutex_unlock(&lock);
    LOG("nativeInitialize: files %s\n", files_dir);
    return 0;
}

JNIEXPORT void JNICALL FN(nativeTerminate)(JNIEnv *env, jobject self) { LOG("nativeTerminate\n"); }

JNIEXPORT void JNICALL FN(nativeOpenTuner)(JNIEnv *env, jobject self, jstring dev, jint serial)
{
    LOG("nativeOpenTuner %d\n", serial);
}

/* Walks the frequencies that carry services of type, in file order, and detects each service. */
JNIEXPORT void JNICALL FN(nativeStartChannelScan)(JNIEnv *env, jobject self, jint type)
{
    int freqs[MAX_SERVICES], n_freqs = 0;

    LOG("nativeStartChannelScan %d\n", type);
    for (int i = 0; i < n_services; i++) {
        int seen = 0;

        services[i].found = 0;
        for (int j = 0; j < n_freqs; j++)
            seen |= freqs[j] == services[i].freq;
        if (services[i].type == type && !seen)
            freqs[n_freqs++] = services[i].freq;
    }
    scanning = 1;
    if (n_freqs == 0)
        cb(env, svc_class, on_scan_status, service, 100, 0, 0, 0, 0.0, NOISE_FLOOR_DBM);
    for (int k = 0; k < n_freqs && scanning; k++) {
        struct service *first = NULL;
        int count = 0;

        for (int i = 0; i < n_services; i++) {
            if (services[i].type == type && services[i].freq == freqs[k]) {
                if (first == NULL)
                    first = &services[i];
                count++;
            }
        }
        /* percent, frequency, services on it, lock, C/N (dB), power (dBm) */
        cb(env, svc_class, on_scan_status, service, (k + 1) * 100 / n_freqs, freqs[k], count, 1,
           first->cn, NOISE_FLOOR_DBM + (int)first->cn);
        for (int i = 0; i < n_services && scanning; i++) {
            if (services[i].type == type && services[i].freq == freqs[k]) {
                jobject info = channel_info(env, &services[i]);

                services[i].found = 1;
                cb(env, svc_class, on_scan_detect, service, info);
                (*env)->DeleteLocalRef(env, info);
            }
        }
    }
    if (scanning) {
        scanning = 0;
        cb(env, svc_class, on_scan_complete, service);
    }
}

JNIEXPORT void JNICALL FN(nativeStopChannelScan)(JNIEnv *env, jobject self)
{
    LOG("nativeStopChannelScan%s\n", scanning ? "" : " (not scanning)");
    if (scanning) {
        scanning = 0;
        cb(env, svc_class, on_scan_complete, service);
    }
}

/* Replaces the channel table with the services found by the last scan. */
JNIEXPORT void JNICALL FN(nativeSaveChannelScan)(JNIEnv *env, jobject self, jint area)
{
    sqlite3 *db = db_open("channel_t_work.db");
    sqlite3_stmt *stmt;
    int saved = 0;

    if (db == NULL)
        return;
    sqlite3_exec(db, "begin; delete from channeltbl", NULL, NULL, NULL);
    if (sqlite3_prepare_v2(db, "insert into channeltbl (service_type, space, frequency, service_id, "
            "channel_no, sub_channel_no, remokon, transport_stream_name, service_name, one_seg_service_id, "
            "current_cn, max_cn, enable, affilication_id) values (1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?)",
            -1, &stmt, NULL) == SQLITE_OK) {
        for (int i = 0; i < n_services; i++) {
            const struct service *s = &services[i];

            if (!s->found)
                continue;
            sqlite3_bind_int(stmt, 1, s->type);
            sqlite3_bind_int(stmt, 2, s->freq);
            sqlite3_bind_int(stmt, 3, s->sid);
            sqlite3_bind_int(stmt, 4, s->channel_no);
            sqlite3_bind_int(stmt, 5, s->sub_channel);
            sqlite3_bind_int(stmt, 6, s->remote_key);
            sqlite3_bind_text(stmt, 7, s->transport, -1, SQLITE_STATIC);
            sqlite3_bind_text(stmt, 8, s->name, -1, SQLITE_STATIC);
            sqlite3_bind_int(stmt, 9, s->one_seg);
            sqlite3_bind_double(stmt, 10, s->cn);
            sqlite3_bind_double(stmt, 11, s->cn);
            sqlite3_bind_int(stmt, 12, s->affiliation);
            step(db, stmt);
            saved++;
        }
        sqlite3_finalize(stmt);
    }
    sqlite3_exec(db, "commit", NULL, NULL, NULL);
    sqlite3_close(db);
    LOG("nativeSaveChannelScan %d: %d channels\n", area, saved);
}

/* Reports the lock and level of one frequency, then each service of type on it. */
JNIEXPORT void JNICALL FN(nativeStartManualScan)(JNIEnv *env, jobject self, jint type, jint freq, jobject surface)
{
    double cn = 0.0;
    int count = 0;

    LOG("nativeStartManualScan %d %d\n", type, freq);
    for (int i = 0; i < n_services; i++) {
        if (services[i].type == type && services[i].freq == freq && count++ == 0)
            cn = services[i].cn;
    }
    cb(env, svc_class, on_scan_status, service, 100, freq, count, count > 0, cn, NOISE_FLOOR_DBM + (int)cn);
    for (int i = 0; i < n_services; i++) {
        if (services[i].type == type && services[i].freq == freq) {
            jobject info = channel_info(env, &services[i]);

            cb(env, svc_class, on_scan_detect, service, info);
            (*env)->DeleteLocalRef(env, info);
        }
    }
}

JNIEXPORT void JNICALL FN(nativeStopManualScan)(JNIEnv *env, jobject self) { LOG("nativeStopManualScan\n"); }

/* The caption that the tuned service carries, while captions are on. */
static void send_caption(JNIEnv *env)
{
    const struct service *s = tuned;
    jobject o;

    if (s == NULL || caption_def == 0 || s->caption[0] == '\0')
        return;
    o = new_object(env, caption_class);
    put(env, caption_class, o, "setType", "(I)V", s->type);
    put(env, caption_class, o, "setServiceId", "(I)V", s->sid);
    /* bottom left of the 1920x1080 caption plane, white (colour 7) */
    put(env, caption_class, o, "setX", "(I)V", 240);
    put(env, caption_class, o, "setY", "(I)V", 900);
    put(env, caption_class, o, "setFontSize", "(I)V", 30);
    put(env, caption_class, o, "setColor", "(I)V", 7);
    put_str(env, caption_class, o, "setCaption", s->caption);
    cb(env, svc_class, on_caption, service, o);
    (*env)->DeleteLocalRef(env, o);
}

/*
 * Tunes service sid of freq, full-seg or its one-seg service: keeps it in env.db as the last
 * channel, then reports it, its audio and caption counts, its level, its current event, its
 * caption and the emergency flag. -1 when it is not on air.
 */
static jlong tune(JNIEnv *env, const char *call, int freq, int sid, int one_seg)
{
    struct service *s = find_service(freq, sid);
    int now = (int)(time(NULL) / 60), seg = s != NULL && one_seg && s->one_seg;
    sqlite3 *db;
    jobject o;

    LOG("%s %d %d %d%s\n", call, freq, sid, one_seg, s ? "" : ": not on air");
    if (s == NULL)
        return -1;
    pthread_mutex_lock(&lock);
    tuned = s;
    tuned_seg = seg;
    live = 1;
    pthread_mutex_unlock(&lock);
    if ((db = db_open("env.db")) != NULL) {
        env_set(db, "frequency", freq);
        env_set(db, "service_id", sid);
        sqlite3_close(db);
    }
    o = channel_info(env, s);
    cb(env, svc_class, on_start_live, service, o);
    (*env)->DeleteLocalRef(env, o);
    cb(env, svc_class, on_audio_num, service, s->audio_count, audio_def < s->audio_count ? audio_def : 0);
    cb(env, svc_class, on_caption_num, service, s->caption[0] != '\0', s->caption[0] ? caption_def : 0);
    signal_level(env, svc_class, service, s, seg);
    for (int i = 0; i < n_events; i++) {
        const struct event *e = &events[i];

        if (e->sid == sid && air_base + e->start <= now && now < air_base + e->start + e->duration) {
            o = event_info(env, s->type, e);
            cb(env, svc_class, on_update_epg, service, o);
            (*env)->DeleteLocalRef(env, o);
            break;
        }
    }
    send_caption(env);
    if (emergency == 1)
        cb(env, svc_class, on_emergency_flag, service, 1);
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeStartLive)(JNIEnv *env, jobject self, jint freq, jint sid, jint one_seg)
{
    return tune(env, "nativeStartLive", freq, sid, one_seg);
}

JNIEXPORT void JNICALL FN(nativeStopLive)(JNIEnv *env, jobject self)
{
    LOG("nativeStopLive\n");
    pthread_mutex_lock(&lock);
    live = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL FN(nativeSetChannel)(JNIEnv *env, jobject self, jint freq, jint sid, jint aid)
{
    return tune(env, "nativeSetChannel", freq, sid, 0);
}

JNIEXPORT jlong JNICALL FN(nativeChangeOneSeg)(JNIEnv *env, jobject self, jint freq, jint sid, jint aid)
{
    return tune(env, "nativeChangeOneSeg", freq, sid, 1);
}

JNIEXPORT void JNICALL FN(nativeSetSurface)(JNIEnv *env, jobject self, jobject surface)
{
    LOG("nativeSetSurface%s\n", surface ? "" : " (none)");
}

JNIEXPORT void JNICALL FN(nativeSelectAudio)(JNIEnv *env, jobject self, jint audio) { LOG("nativeSelectAudio %d\n", audio); }
JNIEXPORT void JNICALL FN(nativeSetAudioDef)(JNIEnv *env, jobject self, jint audio) { audio_def = audio; }
JNIEXPORT jint JNICALL FN(nativeGetAudioDef)(JNIEnv *env, jobject self) { return audio_def; }
JNIEXPORT void JNICALL FN(nativeSelectCaption)(JNIEnv *env, jobject self, jint mode) { LOG("nativeSelectCaption %d\n", mode); }
JNIEXPORT void JNICALL FN(nativeSetCaptionDef)(JNIEnv *env, jobject self, jint mode)
{
    caption_def = mode;
    send_caption(env);
}
JNIEXPORT jint JNICALL FN(nativeGetCaptionDef)(JNIEnv *env, jobject self) { return caption_def; }

/* Writes the events of the services of type into epg_t, then reports each frequency with events. */
JNIEXPORT void JNICALL FN(nativeStartEventScan)(JNIEnv *env, jobject self, jint type)
{
    sqlite3 *db = db_open("epg_work.db");
    sqlite3_stmt *stmt;
    int written = 0;

    if (db == NULL)
        return;
    sqlite3_exec(db, "begin", NULL, NULL, NULL);
    if (sqlite3_prepare_v2(db, "insert or replace into epg_t (type, service_id, event_id, starttime, endtime, "
            "title, description, extended, category_id_large, share_count, reserve_id) "
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0)", -1, &stmt, NULL) == SQLITE_OK) {
        for (int i = 0; i < n_events; i++) {
            const struct event *e = &events[i];
            const struct service *s = service_of(e);

            if (s == NULL || s->type != type)
                continue;
            sqlite3_bind_int(stmt, 1, type);
            sqlite3_bind_int(stmt, 2, e->sid);
            sqlite3_bind_int(stmt, 3, e->eid);
            sqlite3_bind_int(stmt, 4, air_base + e->start);
            sqlite3_bind_int(stmt, 5, air_base + e->start + e->duration);
            sqlite3_bind_text(stmt, 6, e->title, -1, SQLITE_STATIC);
            sqlite3_bind_text(stmt, 7, e->description, -1, SQLITE_STATIC);
            sqlite3_bind_text(stmt, 8, e->extended, -1, SQLITE_STATIC);
            sqlite3_bind_int(stmt, 9, e->genre);
            step(db, stmt);
            written++;
        }
        sqlite3_finalize(stmt);
    }
    sqlite3_exec(db, "commit", NULL, NULL, NULL);
    sqlite3_close(db);
    LOG("nativeStartEventScan %d: %d events\n", type, written);

    for (int i = 0; i < n_services; i++) {
        int first = 1, has_events = 0;

        for (int j = 0; j < i; j++)
            first &= !(services[j].type == type && services[j].freq == services[i].freq);
        for (int k = 0; k < n_events; k++) {
            const struct service *s = service_of(&events[k]);

            has_events |= s != NULL && s->type == type && s->freq == services[i].freq;
        }
        if (services[i].type == type && first && has_events)
            cb(env, svc_class, on_event_scan_status, service, type, services[i].freq, 0);
    }
}

JNIEXPORT void JNICALL FN(nativeStopEventScan)(JNIEnv *env, jobject self) { LOG("nativeStopEventScan\n"); }

JNIEXPORT jstring JNICALL FN(nativeGetBcasId)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, bcas); }

JNIEXPORT jint JNICALL FN(nativeGetSignalStatus)(JNIEnv *env, jobject self) { LOG("nativeGetSignalStatus\n"); return 0; }
JNIEXPORT jdouble JNICALL FN(nativeGetSignalLevel)(JNIEnv *env, jobject self) { LOG("nativeGetSignalLevel\n"); return 0; }

JNIEXPORT jint JNICALL FN(nativeGetEmergencyFlag)(JNIEnv *env, jobject self) { return emergency; }

JNIEXPORT void JNICALL FN(nativeSetMaintenanceMode)(JNIEnv *env, jobject self, jint mode)
{
    LOG("nativeSetMaintenanceMode %d\n", mode);
}

JNIEXPORT void JNICALL FN(nativeSetLna)(JNIEnv *env, jobject self, jint level) { lna = level; }
JNIEXPORT jint JNICALL FN(nativeGetLna)(JNIEnv *env, jobject self) { return lna; }
JNIEXPORT void JNICALL FN(nativeSetLnb)(JNIEnv *env, jobject self, jint level) { lnb = level; }
JNIEXPORT jint JNICALL FN(nativeGetLnb)(JNIEnv *env, jobject self) { return lnb; }
JNIEXPORT void JNICALL FN(nativeSetOutputDebugRaw)(JNIEnv *env, jobject self, jint mode) { debug_raw = mode; }
JNIEXPORT jint JNICALL FN(nativeGetOutputDebugRaw)(JNIEnv *env, jobject self) { return debug_raw; }

/* Debug values by code: each code given keeps its last value, and a code never given reads 0. */
JNIEXPORT void JNICALL FN(nativeSetDebugValue)(JNIEnv *env, jobject self, jint num, jint v)
{
    int i = 0;

    while (i < n_debug && debug_code[i] != num)
        i++;
    if (i == MAX_DEBUG)
        return;
    if (i == n_debug)
        debug_code[n_debug++] = num;
    debug_value[i] = v;
}

JNIEXPORT jint JNICALL FN(nativeGetDebugValue)(JNIEnv *env, jobject self, jint num)
{
    for (int i = 0; i < n_debug; i++) {
        if (debug_code[i] == num)
            return debug_value[i];
    }
    return 0;
}

JNIEXPORT jstring JNICALL FN(nativeGetDebugString)(JNIEnv *env, jobject self, jint num)
{
    LOG("nativeGetDebugString %d\n", num);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(nativeSaveDebug)(JNIEnv *env, jobject self) { LOG("nativeSaveDebug\n"); }
JNIEXPORT void JNICALL FN(nativeReboot)(JNIEnv *env, jobject self) { LOG("nativeReboot\n"); }
