// Stand-in for Pushwoosh's PushMessage: one push, with the data it came with.
package com.pushwoosh.notification;

import android.os.Bundle;

public class PushMessage {
    private final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
