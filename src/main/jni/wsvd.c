/* wsvd: the native part of ValidLogic. AES and SHA-1 are done by AESEnc and EncodeUtils, called back through JNI. */
#include <jni.h>

static const char *KEY = "cnc.cad.wsvd.key";

static jstring join(JNIEnv *env, jstring a, jstring b)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID concat = (*env)->GetMethodID(env, cls, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallObjectMethod(env, a, concat, b);
}

static jstring sha1(JNIEnv *env, jstring original)
{
	jclass cls = (*env)->FindClass(env, "cnc/cad/validsdk/EncodeUtils");
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "sha1", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, original);
}

JNIEXPORT jstring JNICALL Java_cnc_cad_validsdk_ValidLogic_callEncrypt(JNIEnv *env, jclass clazz, jstring appkey, jstring time)
{
	jclass cls = (*env)->FindClass(env, "cnc/cad/validsdk/AESEnc");
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "encryptAppkey",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, appkey, time,
		(*env)->NewStringUTF(env, KEY), (*env)->NewStringUTF(env, "AES/CBC/PKCS5Padding"));
}

JNIEXPORT jstring JNICALL Java_cnc_cad_validsdk_ValidLogic_generateSeq(JNIEnv *env, jclass clazz, jstring limitTime, jstring t)
{
	return sha1(env, join(env, join(env, limitTime, t), (*env)->NewStringUTF(env, KEY)));
}

JNIEXPORT jstring JNICALL Java_cnc_cad_validsdk_ValidLogic_generateLocalValue(JNIEnv *env, jclass clazz, jstring sdk, jstring appkey, jstring time)
{
	return sha1(env, join(env, join(env, join(env, sdk, appkey), time), (*env)->NewStringUTF(env, KEY)));
}

JNIEXPORT jboolean JNICALL Java_cnc_cad_validsdk_ValidLogic_checkLocalValue(JNIEnv *env, jclass clazz, jstring sdk, jstring appkey, jstring time, jstring hash)
{
	jstring local = Java_cnc_cad_validsdk_ValidLogic_generateLocalValue(env, clazz, sdk, appkey, time);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID equals = (*env)->GetMethodID(env, cls, "equals", "(Ljava/lang/Object;)Z");
	return (*env)->CallBooleanMethod(env, local, equals, hash);
}
