/*
 * Adapts LogRadarDaemon to the Tanuki service wrapper: main registers an instance with
 * WrapperManager, which then calls start, stop and controlEvent.
 */
package com.lanverix.syslogd.core;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class DaemonServiceWrapper implements WrapperListener {

    private LogRadarDaemon daemon = null;

    /**
     * Server start() method.
     */
    public Integer start(String[] args) {
        if (daemon == null) {
            daemon = new LogRadarDaemon();
        } else {
            daemon.reload();
        }
        daemon.start2();

        // Null reports a successful start to the wrapper.
        return null;
    }


    public int stop(int exitCode) {
        if (daemon != null) {
            daemon.reload();
            // Clearing the field makes the next start create a new daemon instead of reloading
            // this one.
            daemon = null;
        }

        System.gc();
        // notifyAll requires holding this object's monitor, hence the synchronized block.
        synchronized (this) {
            this.notifyAll();
        }

        return exitCode;
    }

    public void controlEvent(int event) {
        // 200 is the wrapper's Ctrl+C event; all other events are ignored.
        if (event == 200) {
            WrapperManager.stop(0);
        }
    }

    /**
     * For console/command line debugging.
     */
    public static void main(String args[]) {
        WrapperManager.start(new DaemonServiceWrapper(), args);
    }
}
