/*
 * Wraps one Android Intent for receivers to read, and adds nothing else.
 */
package com.quameren.icdr.core.model.event;

import android.content.Intent;

/**
 * 网络状态改变
 */

public class NetworkStateChangedEvent {

    public Intent intent;
}
