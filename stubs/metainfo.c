/*
 * Stand-in for the native progress dialog of TreeBuilder's caller, which can't be had here.
 * The dialog handed to new TreeBuilder(progressDialog) is any object with println(String),
 * such as a java.io.PrintStream: setProgressMessage(2, "x") prints "2: x" on it and
 * incrementProgressCountBy(45) prints "+45". A null dialog shows nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void show(JNIEnv *env, jobject builder, const char *line)
{
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, builder),
		"nativeDialog", "Ljava/lang/Object;");
	jobject dialog = field ? (*env)->GetObjectField(env, builder, field) : NULL;
	jmethodID println;
	jstring text;

	if (dialog == NULL)
		return;
	println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dialog),
		"println", "(Ljava/lang/String;)V");
	text = println ? (*env)->NewStringUTF(env, line) : NULL;
	if (text != NULL)
		(*env)->CallVoidMethod(env, dialog, println, text);
}

JNIEXPORT void JNICALL Java_com_ibm_uvm_abt_edit_metainfo_TreeBuilder_setProgressMessage(
	JNIEnv *env, jobject builder, jint indent, jstring message)
{
	const char *chars = (*env)->GetStringUTFChars(env, message, NULL);
	char *line = malloc(strlen(chars) + 16);

	if (line != NULL) {
		sprintf(line, "%d: %s", (int)indent, chars);
		show(env, builder, line);
		free(line);
	}
	(*env)->ReleaseStringUTFChars(env, message, chars);
}

JNIEXPORT void JNICALL Java_com_ibm_uvm_abt_edit_metainfo_TreeBuilder_incrementProgressCountBy(
	JNIEnv *env, jobject builder, jint count)
{
	char line[16];

	sprintf(line, "+%d", (int)count);
	show(env, builder, line);
}
