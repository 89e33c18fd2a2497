package com.lanverix.rmi;

import com.lanverix.logging.core.Logger;
import com.lanverix.rmi.constant.RMIConstant;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * 
 * This is a Singleton class used to look up remote services exported from another JVM. Application clients
 * perform an RMI lookup() through it to obtain a reference to the service.
 *
 */
public final class RMIServiceLocator {
    /**
     * Lazy creation is not synchronized. Two threads that call getInstance together may each build
     * an instance, but the instances hold no state.
     */
    private static RMIServiceLocator servicelocator = null;

    public static final RMIServiceLocator getInstance() {
        if (servicelocator == null) {
            servicelocator = new RMIServiceLocator();
        }
        return servicelocator;
    }

    private RMIServiceLocator() {}

    /**
     * Performs an RMI lookup of the service bound under the class name.
     * <p>
     * @param clazz The class we are trying to lookup.
     * @return The returned Object, or null if the lookup failed.
     */
    public final Object lookupService(Class clazz) {
    	String url = null;
        try {
            // The name is the fully qualified class name. It matches what RMIRegistry binds only
            // when clazz is the remote interface itself, not its implementation.
            url = "rmi://localhost:" + RMIConstant.DEFAULT_PORT + '/' + clazz.getName();

            return Naming.lookup(url);

        } catch (MalformedURLException ex) {
            Logger.getLogger(RMIServiceLocator.class).error("MalformedURLException occurred when looking up service [URL: " + 
                    url + "].");
        } catch (NotBoundException ex) {
            Logger.getLogger(RMIServiceLocator.class).error("NotBoundException occurred when looking up service [URL: " + 
                    url + "].");
        } catch (RemoteException ex) {
            Logger.getLogger(RMIServiceLocator.class).error("RemoteException occurred when looking up service [URL: " + 
                    url + "].");
        }
        // All three lookup failures are logged without the exception and end here, so callers must
        // check for null.
        return null;
    }
}
