/*
 * Stand-in for the game's native engine library (libamericanfootball), which renders through GL and
 * receives every native method of the Java side; the engine itself cannot be had here. Each function
 * records its call as one line, name and arguments, prints it to stderr and returns the type's zero
 * value; the string getters give plain stand-in values. com.elritia.engine.EngineCalls.take() hands
 * the recorded lines to Java and clears them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **lines;
static int count, capacity;

static void record(const char *format, ...)
{
    char line[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "%s\n", line);
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 256;
        lines = realloc(lines, capacity * sizeof *lines);
    }
    lines[count++] = strdup(line);
    pthread_mutex_unlock(&lock);
}

/* A Java string copied into buffer; a null string reads "null". */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size)
{
    if (string == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

#define S(string) text(env, string, (char[4096]){0}, 4096)
#define B(value) ((value) ? "true" : "false")
#define NAME(cls, method) Java_com_elritia_phoenix_##cls##_##method
#define VOID(cls, method, ...) JNIEXPORT void JNICALL NAME(cls, method)(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define CALL0(cls, method) VOID(cls, method) { record(#method); }

JNIEXPORT jobjectArray JNICALL Java_com_elritia_engine_EngineCalls_take(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, lines[i]));
        free(lines[i]);
    }
    count = 0;
    pthread_mutex_unlock(&lock);
    return result;
}

/* DCCore */
CALL0(DCCore, nativeBackPressed)
CALL0(DCCore, nativeCrash)
VOID(DCCore, nativeLoadTimeSynchronicity, jdouble received, jdouble startup, jdouble sync) { record("nativeLoadTimeSynchronicity %.17g %.17g %.17g", received, startup, sync); }
VOID(DCCore, nativeOpenUrl, jstring url) { record("nativeOpenUrl %s", S(url)); }
CALL0(DCCore, nativePause)
CALL0(DCCore, nativeRebuild)
CALL0(DCCore, nativeResetTimer)
VOID(DCCore, nativeRestart, jint width, jint height) { record("nativeRestart %d %d", width, height); }
CALL0(DCCore, nativeResume)
VOID(DCCore, nativeSetError, jint code, jstring message) { record("nativeSetError %d %s", code, S(message)); }
VOID(DCCore, nativeSetupBreakpad, jstring path) { record("nativeSetupBreakpad %s", S(path)); }
VOID(DCCore, nativeStart, jint width, jint height) { record("nativeStart %d %d", width, height); }
CALL0(DCCore, nativeUpdate)
CALL0(DCCore, nativeUpdateError)

/* Modules */
VOID(DCFile, nativeRegisterPackFile, jstring path, jboolean inAssets) { record("nativeRegisterPackFile %s %s", S(path), B(inAssets)); }
VOID(DCInput, nativeTouchEvent, jint id, jint action, jfloat x, jfloat y) { record("nativeTouchEvent %d %d %g %g", id, action, x, y); }
VOID(DCPlatform, nativeSurfaceChanged, jint width, jint height) { record("nativeSurfaceChanged %d %d", width, height); }
VOID(DCPlatform, nativeEnableAdvertisingID, jstring id) { record("nativeEnableAdvertisingID %s", S(id)); }
CALL0(DCPlatform, nativeDisableAdvertisingID)
VOID(DCApp, nativeSetAppAbnormalTerminateFlag, jboolean flag) { record("nativeSetAppAbnormalTerminateFlag %s", B(flag)); }
VOID(DMNotifications, nativeNotificationReceived, jstring action, jstring extras) { record("nativeNotificationReceived %s %s", S(action), S(extras)); }
CALL0(DMSocialServices, nativeScoringSignedIn)
CALL0(DMSocialServices, nativeScoringSignedOut)

/* The screenshot: its length and first bytes (a JPEG starts ffd8ff). */
VOID(PhoenixActivity, nativeScreenshotTaken, jbyteArray jpeg)
{
    jsize length = (*env)->GetArrayLength(env, jpeg);
    unsigned char head[3] = {0};
    (*env)->GetByteArrayRegion(env, jpeg, 0, length < 3 ? length : 3, (jbyte *)head);
    record("nativeScreenshotTaken %d %02x%02x%02x", length, head[0], head[1], head[2]);
}

/* Store */
VOID(DDStore, nativeSetStateFlags, jint flags) { record("nativeSetStateFlags %d", flags); }
VOID(DDStore, nativePurchaseError, jstring product, jint code) { record("nativePurchaseError %s %d", S(product), code); }
VOID(DDStore, nativeValidatePurchase, jstring orderId, jstring product, jstring json, jstring payload, jstring signature, jlong priceMicros, jstring currency, jboolean isRestore)
{
    record("nativeValidatePurchase %s %s %s %s %s %lld %s %s", S(orderId), S(product), S(json), S(payload), S(signature), (long long)priceMicros, S(currency), B(isRestore));
}

/* Rating */
CALL0(DCAppRate, nativeInit)
CALL0(DCAppRate, nativeOnFeedbackDismiss)
CALL0(DCAppRate, nativeOnNotNowDismiss)
CALL0(DCAppRate, nativeOnRateDismiss)

/* The string getters: plain stand-in values; no licence key is made. */
#define GETTER(cls, method, value) \
    JNIEXPORT jstring JNICALL NAME(cls, method)(JNIEnv *env, jobject self) { record(#method); return (*env)->NewStringUTF(env, value); }
GETTER(DCAppRate, nativeGetStoreID, "com.elritia.americanfootball19")
GETTER(DCAppRate, nativeGetSupportEmail, "support@example.com")
GETTER(DCAppRate, nativeGetUserID, "player-1")
GETTER(DCLicensingGoogle, nativeGetLicenseKey, "")
