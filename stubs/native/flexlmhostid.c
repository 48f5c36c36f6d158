/*
 * Stand-in for the native host id library that HostId.lGetNativeHostId calls, whose maker's
 * build can't be had. It answers with this machine's ids, each as a string that
 * HostId.parseHostId reads (several ids space-separated): Ethernet addresses (type 2), ANY
 * (type 3), user (type 4), host name (type 6), internet addresses (type 12) and DEMO (type 13);
 * an empty string for the rest.
 * Built by the project's build with gcc into target/libflexlmhostid.so.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <pwd.h>
#include <ifaddrs.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netpacket/packet.h>

#define ETHERNET 2
#define ANY 3
#define USER 4
#define HOSTNAME 6
#define INTERNET 12
#define DEMO 13

static void append(char *buf, size_t size, const char *id)
{
	size_t used = strlen(buf);
	snprintf(buf + used, size - used, "%s%s", used ? " " : "", id);
}

static void interface_ids(int type, char *buf, size_t size)
{
	struct ifaddrs *list, *ifa;
	char id[64];

	if (getifaddrs(&list) != 0)
		return;
	for (ifa = list; ifa != NULL; ifa = ifa->ifa_next) {
		if (ifa->ifa_addr == NULL)
			continue;
		if (type == ETHERNET && ifa->ifa_addr->sa_family == AF_PACKET) {
			struct sockaddr_ll *ll = (struct sockaddr_ll *) ifa->ifa_addr;
			unsigned char *a = ll->sll_addr;
			if (ll->sll_halen != 6 || (a[0] | a[1] | a[2] | a[3] | a[4] | a[5]) == 0)
				continue;
			snprintf(id, sizeof id, "%02x%02x%02x%02x%02x%02x", a[0], a[1], a[2], a[3], a[4], a[5]);
			if (strstr(buf, id) == NULL)
				append(buf, size, id);
		} else if (type == INTERNET && ifa->ifa_addr->sa_family == AF_INET) {
			struct sockaddr_in *in = (struct sockaddr_in *) ifa->ifa_addr;
			snprintf(id, sizeof id, "INTERNET=%s", inet_ntoa(in->sin_addr));
			append(buf, size, id);
		}
	}
	freeifaddrs(list);
}

JNIEXPORT jstring JNICALL Java_com_sellevia_flexlm_HostId_lGetNativeHostId(JNIEnv *env, jclass cls,
		jint type, jintArray compositeTypes, jint length)
{
	char buf[2048] = "";
	char name[256];
	struct passwd *pw;

	switch (type) {
	case ETHERNET:
	case INTERNET:
		interface_ids(type, buf, sizeof buf);
		break;
	case ANY:
		strcpy(buf, "ANY");
		break;
	case DEMO:
		strcpy(buf, "DEMO");
		break;
	case USER:
		pw = getpwuid(geteuid());
		if (pw != NULL)
			snprintf(buf, sizeof buf, "USER=%s", pw->pw_name);
		break;
	case HOSTNAME:
		if (gethostname(name, sizeof name) == 0) {
			name[sizeof name - 1] = '\0';
			snprintf(buf, sizeof buf, "HOSTNAME=%s", name);
		}
		break;
	}
	return (*env)->NewStringUTF(env, buf);
}
