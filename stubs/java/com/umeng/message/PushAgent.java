// Stand-in for the push service SDK, which cannot be had here: the app only declares a field of this type.
package com.umeng.message;

public class PushAgent {
}
