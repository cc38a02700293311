/*
 * Routes lifecycle events to an AppMainState: only ON_START is forwarded, as a call to
 * onMoveToForeground, which is made when no logger is given or the logger approves it.
 */
package com.taltato.tagaevlar;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppMainState_LifecycleAdapter implements GeneratedAdapter {
    final AppMainState mReceiver;

    AppMainState_LifecycleAdapter(AppMainState receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls with onAny set do nothing, so the receiver is reached only on the specific
        // ON_START pass.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
