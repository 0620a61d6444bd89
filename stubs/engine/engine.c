/*
 * Stand-in for the native game engine (not rebuilt here). It implements every native method that
 * the Java side declares and prints one line for each call, such as "engine: NativeOnKey true 13",
 * through Java's System.out. It lets every player join.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Says the call's name and its two string arguments (b may be NULL). */
static void sayStrings(JNIEnv *env, const char *name, jstring a, jstring b)
{
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (b)
        say(env, "engine: %s %s %s", name, ca ? ca : "null", cb);
    else
        say(env, "engine: %s %s", name, ca ? ca : "null");
    if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
}

static const char *flag(jboolean b)
{
    return b ? "true" : "false";
}

/* Controller */
JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_Controller_NativeOnTouch(JNIEnv *env, jclass c, jint mode, jint id, jfloat x, jfloat y)
{
    say(env, "engine: NativeOnTouch %d %d %g %g", mode, id, x, y);
}

JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_Controller_NativeOnKey(JNIEnv *env, jclass c, jboolean press, jint key)
{
    say(env, "engine: NativeOnKey %s %d", flag(press), key);
}

/* JNIMobileController */
JNIEXPORT jboolean JNICALL Java_com_altevel_ouyaydkj_JNIMobileController_NativeCanAcceptClient(JNIEnv *env, jclass c)
{
    say(env, "engine: NativeCanAcceptClient");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIMobileController_NativeClientAdded(JNIEnv *env, jclass c, jstring id, jstring name)
{
    sayStrings(env, "NativeClientAdded", id, name);
}

JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIMobileController_NativeClientDropped(JNIEnv *env, jclass c, jstring id)
{
    sayStrings(env, "NativeClientDropped", id, NULL);
}

JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIMobileController_NativeClientReceivedButtonEvent(JNIEnv *env, jclass c, jstring id, jstring button)
{
    sayStrings(env, "NativeClientReceivedButtonEvent", id, button);
}

JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIMobileController_NativeClientChangedName(JNIEnv *env, jclass c, jstring id, jstring name)
{
    sayStrings(env, "NativeClientChangedName", id, name);
}

/* JNIVideoManager */
JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIVideoManager_VideoCallback(JNIEnv *env, jclass c, jint nameId, jint result, jint duration)
{
    say(env, "engine: VideoCallback %d %d %d", nameId, result, duration);
}

/* JNIStore */
JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIStore_NativeOnPurchaseSuccessful(JNIEnv *env, jclass c, jstring sku, jstring txnId)
{
    sayStrings(env, "NativeOnPurchaseSuccessful", sku, txnId);
}

JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIStore_NativeRefreshEpisodeButtons(JNIEnv *env, jclass c)
{
    say(env, "engine: NativeRefreshEpisodeButtons");
}

/* JNIInputManager */
JNIEXPORT void JNICALL Java_com_altevel_ouyaydkj_JNIInputManager_NativeOnKeyboardInput(JNIEnv *env, jclass c, jboolean entered, jstring text)
{
    const char *ct = (*env)->GetStringUTFChars(env, text, NULL);
    say(env, "engine: NativeOnKeyboardInput %s %s", flag(entered), ct);
    (*env)->ReleaseStringUTFChars(env, text, ct);
}
