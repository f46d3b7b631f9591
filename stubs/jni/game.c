/*
 * Stand-in for the native game library (libgame.so), which is not part of this project: each
 * native method that the Java code calls writes one line through android.util.Log.i, tag
 * "native", naming the method and its arguments, and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[4096];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, line));
}

/* copies a Java string into a local buffer named after it */
#define STR(s) char s##_[2048] = "null"; if (s) { \
	const char *c = (*env)->GetStringUTFChars(env, s, 0); \
	snprintf(s##_, sizeof s##_, "%s", c); \
	(*env)->ReleaseStringUTFChars(env, s, c); }
#define FN(cls, name, ...) JNIEXPORT void JNICALL \
	Java_com_valmenix_Library_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define NOARGS(cls, name) FN(cls, name) { say(env, #name "()"); }
#define INT(cls, name) FN(cls, name, jint a) { say(env, #name "(%d)", a); }

FN(GameGLSurfaceView, nativeDefaultInit, jstring apk, jstring storage)
{
	STR(apk) STR(storage) say(env, "nativeDefaultInit(%s, %s)", apk_, storage_);
}
INT(GameGLSurfaceView, nativeDefaultTouchStart)
FN(GameGLSurfaceView, nativeDefaultTouch, jfloat x, jfloat y)
{
	say(env, "nativeDefaultTouch(%.1f, %.1f)", x, y);
}
NOARGS(GameGLSurfaceView, nativeDefaultTouchEnd)
NOARGS(GameGLSurfaceView, nativeDefaultBack)
NOARGS(GameGLSurfaceView, nativeDefaultPause)
NOARGS(GameGLSurfaceView, nativeDefaultResume)
NOARGS(GameGLSurfaceView, nativeDefaultDone)
INT(GameGLSurfaceView, nativeSetCountryCode)
INT(GameGLSurfaceView, nativeSetLanguageCode)
FN(GameGLSurfaceView, nativeSetVersion, jstring version)
{
	STR(version) say(env, "nativeSetVersion(%s)", version_);
}

FN(GameRenderer, nativeDefaultResize, jint w, jint h)
{
	say(env, "nativeDefaultResize(%d, %d)", w, h);
}
NOARGS(GameRenderer, nativeDefaultStep)

NOARGS(DefaultFunction, nativeDefaultFunctionInit)
NOARGS(DefaultFunction, nativeDeviceInfoInit)
FN(DefaultFunction, nativeDefaultAdComplete, jboolean success)
{
	say(env, "nativeDefaultAdComplete(%s)", success ? "true" : "false");
}

NOARGS(GameNotificationManager, nativeNotificationManagerInit)

FN(GcmHelper, nativeSetPushToken, jstring token)
{
	STR(token) say(env, "nativeSetPushToken(%s)", token_);
}

INT(InAppPurchaseManager, nativePurchaseInit)
NOARGS(InAppPurchaseManager, nativePurchaseCallbackRestore)
NOARGS(InAppPurchaseManager, nativePurchaseCallbackFailure)
FN(InAppPurchaseManager, nativePurchaseCallbackSuccess, jstring order, jstring product, jstring data, jstring signature)
{
	STR(order) STR(product) STR(data) STR(signature)
	say(env, "nativePurchaseCallbackSuccess(%s, %s, %s, %s)", order_, product_, data_, signature_);
}
FN(InAppPurchaseManager, nativePurchaseGetSkuDetail, jstring type, jstring price)
{
	STR(type) STR(price) say(env, "nativePurchaseGetSkuDetail(%s, %s)", type_, price_);
}
