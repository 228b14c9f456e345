// Stand-in for the MiPush SDK's pushed message. The stand-in service sends none (the app fetches
// its messages from its server); the type exists for the receiver callbacks that take it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * This stub is empty, while the SDK's message carries content, title and description.
 */
public class MiPushMessage implements Serializable {
}
