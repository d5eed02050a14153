/*
 * Stand-in for libstudylib.so, the native engine that runs the study device's software.
 * The engine itself is not part of this project and is not rebuilt here. This stand-in only
 * records each call that the Java code makes into it, one line per call: its name and arguments.
 * The lines go to the file that the environment variable STUDYLIB_LOG names, else to standard
 * output. topApp answers true, as the stand-in has no screens of its own.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *format, ...)
{
	const char *path = getenv("STUDYLIB_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	va_list args;
	if (!out)
		return;
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fputc('\n', out);
	if (out == stdout)
		fflush(out);
	else
		fclose(out);
}

#define NAME(f) Java_com_cyrilix_StudyAppActivity_##f

JNIEXPORT void JNICALL NAME(startApp)(JNIEnv *env, jclass cls) { record("startApp"); }
JNIEXPORT void JNICALL NAME(pauseApp)(JNIEnv *env, jclass cls) { record("pauseApp"); }
JNIEXPORT void JNICALL NAME(resumeApp)(JNIEnv *env, jclass cls) { record("resumeApp"); }
JNIEXPORT void JNICALL NAME(endApp)(JNIEnv *env, jclass cls) { record("endApp"); }

JNIEXPORT jboolean JNICALL NAME(topApp)(JNIEnv *env, jclass cls)
{
	record("topApp");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL NAME(keyDown)(JNIEnv *env, jclass cls, jint keyCode, jint unicodeChar, jint modifiers)
{
	record("keyDown %d %d %d", keyCode, unicodeChar, modifiers);
}

JNIEXPORT void JNICALL NAME(keyUp)(JNIEnv *env, jclass cls, jint keyCode, jint unicodeChar, jint modifiers)
{
	record("keyUp %d %d %d", keyCode, unicodeChar, modifiers);
}

JNIEXPORT void JNICALL NAME(setVoltage)(JNIEnv *env, jclass cls, jint volume)
{
	record("setVoltage %d", volume);
}

JNIEXPORT void JNICALL NAME(setSensorData)(JNIEnv *env, jclass cls, jint x, jint y, jint z)
{
	record("setSensorData %d %d %d", x, y, z);
}

JNIEXPORT void JNICALL NAME(setBitmap)(JNIEnv *env, jclass cls, jobject bitmap)
{
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	record("setBitmap %d %d", width, height);
}

JNIEXPORT void JNICALL NAME(mouseDown)(JNIEnv *env, jclass cls, jint x, jint y, jint keyCode)
{
	record("mouseDown %d %d %d", x, y, keyCode);
}

JNIEXPORT void JNICALL NAME(mouseMove)(JNIEnv *env, jclass cls, jint x, jint y, jint keyCode)
{
	record("mouseMove %d %d %d", x, y, keyCode);
}

JNIEXPORT void JNICALL NAME(mouseUp)(JNIEnv *env, jclass cls, jint x, jint y, jint keyCode)
{
	record("mouseUp %d %d %d", x, y, keyCode);
}
