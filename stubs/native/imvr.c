/*
 * Stand-in for libiMVR.so, the maker's driver for its USB JPG device, which Video loads beside
 * the network camera. No device is attached unless the Java system property mrkv8.jpgdevice
 * names a JPEG file: then GetVersion answers 3, and that file is the device's frame. Its key is
 * pressed from outside by creating the file named like the JPEG plus ".key"; JPG7231uGetKeyValue
 * answers 1 once for each press and removes the file. Drawing to the surface is not rebuilt.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FRAMES_PER_SECOND 25

/* Copies the property's value into path; returns 0 when it is not set. */
static int device_file(JNIEnv *env, char *path, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "mrkv8.jpgdevice"));
	if (!value)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(path, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_GetVersion(JNIEnv *env, jobject self, jbyteArray buf)
{
	char path[4096];
	const char *version = device_file(env, path, sizeof path) ? "JPG7231u" : "H264";
	(*env)->SetByteArrayRegion(env, buf, 0, strlen(version), (const jbyte *)version);
	return version[0] == 'J' ? 3 : 1;
}

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_JPG7231uKeyPress(JNIEnv *env, jobject self, jstring fileName, jint judge)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_JPG7231uStartDecoder(JNIEnv *env, jobject self, jobject surface, jint p)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_JPGStopDecoder(JNIEnv *env, jobject self)
{
	return 0;
}

/* Reads the device's JPEG frame into buf; returns its length, or 0 with no device or frame. */
JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_JPG7231uGetJPGData(JNIEnv *env, jobject self, jbyteArray buf)
{
	char path[4096];
	if (!device_file(env, path, sizeof path))
		return 0;
	FILE *file = fopen(path, "rb");
	if (!file)
		return 0;
	jsize size = (*env)->GetArrayLength(env, buf);
	jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
	size_t length = fread(bytes, 1, size, file);
	(*env)->ReleaseByteArrayElements(env, buf, bytes, 0);
	fclose(file);
	return (jint)length;
}

/* The same frame, handed out no faster than the device's frame rate. */
JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_JPG7231uGetJPGVideo(JNIEnv *env, jobject self, jbyteArray buf)
{
	static struct timespec next;
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	if (now.tv_sec > next.tv_sec || (now.tv_sec == next.tv_sec && now.tv_nsec >= next.tv_nsec))
		next = now;
	else
		clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
	next.tv_nsec += 1000000000L / FRAMES_PER_SECOND;
	if (next.tv_nsec >= 1000000000L) {
		next.tv_sec++;
		next.tv_nsec -= 1000000000L;
	}
	return Java_com_cyrovik_mrkv8_Video_JPG7231uGetJPGData(env, self, buf);
}

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_JPG7231uGetKeyValue(JNIEnv *env, jobject self)
{
	char path[4096], key[4200];
	if (!device_file(env, path, sizeof path))
		return 0;
	snprintf(key, sizeof key, "%s.key", path);
	return unlink(key) == 0 ? 1 : 0;
}
