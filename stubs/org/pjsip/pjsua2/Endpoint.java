// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

/** The library: no sockets and no audio. Answers that would come from the network later arrive on the main thread. */
public class Endpoint {
    static boolean started;
    private static final Handler network = new Handler(Looper.getMainLooper());

    static void later(Runnable answer) {
        network.post(answer);
    }

    public void libCreate() throws Exception {
    }

    public void libInit(EpConfig cfg) throws Exception {
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        return type.ordinal();
    }

    public void libStart() throws Exception {
        started = true;
    }

    public void libDestroy() throws Exception {
        started = false;
    }

    public void delete() {
    }
}
