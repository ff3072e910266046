/*
 * Stand-in for the native half of Unity's Agora plug-in (Unity is not rebuilt here). It implements
 * AgoraEventHandler.sendMessage and hands each line on to Unity's side, here the Java stand-in
 * io.agora.unity.UnityMessageReceiver.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_io_agora_unity_AgoraEventHandler_sendMessage(JNIEnv *env, jobject handler, jstring msg)
{
    jclass receiver = (*env)->FindClass(env, "io/agora/unity/UnityMessageReceiver");
    if (receiver == NULL) {
        return;
    }
    jmethodID receive = (*env)->GetStaticMethodID(env, receiver, "receive", "(Ljava/lang/String;)V");
    if (receive != NULL) {
        (*env)->CallStaticVoidMethod(env, receiver, receive, msg);
    }
    (*env)->DeleteLocalRef(env, receiver);
}
