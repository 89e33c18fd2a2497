package com.lanverix.rmi;

import com.lanverix.logging.core.Logger;
import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.util.reflect.ReflectorUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;

/**
 * 
 * This Class is used for registering remote objects
 * in an RMI registry.
 * 
 */
public final class RMIRegistry {
    private Registry registry = null;
    /**
     * Counts bind retries for this instance. It is never reset, so retries used by one bindMe call
     * reduce those left for later calls on the same object.
     */
    private int retry;
    
    // Host on which the registry listens and through which it is reached
    private static final String REGISTRY_HOST = "localhost";
    
    /**
     * Indicates that a new registry will be created.
     */
    public static final int CREATE = 1;
    
    /**
     * Indicates that an existing registry will be located.
     */
    public static final int GET = 2;
    
    /**
     * This method is used for binding the remote object that will be exposed to
     * the RMI environment.
     * <p>
     * @param iMethod 1 if wanting to create a new registry, 2 if wanting to 
     * obtain an already existing registry.
     * @param remote The remote object to be registered.
     * @return True if the operation is done successfully.
     */
    public final boolean bindMe(int iMethod, Remote remote) {
        boolean bStatus;
        
        // A failed lookup or creation of the registry returns false at once, with no retry. On
        // success bStatus is reset to false so that the loop below runs at least once.
        bStatus = obtainRegistry(iMethod, RMIConstant.DEFAULT_PORT);
        if (bStatus)
            bStatus = false;
        else
            return false;
        
        // Only an AccessException loops back. Each one waits RETRY_WAIT_TIME and increments retry,
        // and after five retries the method gives up.
        while (!bStatus) {
            String bindingInterfaceName = null;
            try {
            	try {
                    bindingInterfaceName = getBindingInterfaceName(ReflectorUtil
                    	                                           .getImplementedInterfaces(remote.getClass()));
            	} catch(Exception ex) {
            		bStatus = false;
            		Logger.getLogger(RMIRegistry.class).error("Could not obtain binding interface name " + bindingInterfaceName, ex);
            		// Leaving the loop here returns false without a retry. A remote with no
            		// matching interface reaches rebind with a null name, because only a thrown
            		// exception is caught here.
            		break;
            	}
                
                // rebind replaces any object already bound under this name, so binding twice from
                // the same interface is not an error.
                registry.rebind(bindingInterfaceName, remote);
                Logger.getLogger(RMIRegistry.class).debug("Registry: " + 
                                          bindingInterfaceName + 
                                          " rebinded successfully.");
                bStatus = true;
            } catch (AccessException ex) {
                bStatus = false;
                Logger.getLogger(RMIRegistry.class).error("AccessException occurred while binding registry.", ex);
                // The name is unbound after a refused bind, so the next attempt starts from an
                // unbound name. A NotBoundException from this unbind is only logged.
                unbindMe(bindingInterfaceName);
            } catch (RemoteException ex) {
                Logger.getLogger(RMIRegistry.class).error("RemoteException occurred while binding registry.", ex);
                unbindMe(bindingInterfaceName);
                // A RemoteException other than AccessException is treated as final, and the method
                // returns without retrying.
                return false;
            }
    
            if (bStatus){
                // bStatus is true here, so continue ends the loop and the method returns true.
                continue;
            } else {
                if (retry < 5) {
                	try {
                        Thread.sleep(RMIConstant.RETRY_WAIT_TIME);
                	} catch(Exception ex) {
                		// do nothing
                	}
                    retry++;
                } else {
                	// The null check matters only on this path. The unbind calls above can still
                	// receive a null name.
                	if (bindingInterfaceName != null) {
                        unbindMe(bindingInterfaceName);
                	}
                    return false;
                }
            }
		}
        return bStatus;
    }
    
    /**
     * Unbinds a registered stub
     * <p>
     * @param name The name of the stub we want to unbind.
     */
    private void unbindMe(String name) {
        
        try {
            registry.unbind(name);
        } catch (NotBoundException ex) {
            Logger.getLogger(RMIRegistry.class).error("NotBoundException occurred when unbinding registry [Name: " + 
                                    name + 
                                    "].");
        } catch (Exception ex) {
            Logger.getLogger(RMIRegistry.class).error("Exception occurred when unbinding registry [Name: " + 
                                      name + 
                                      "].",
                                      ex);
        }
    }

    /**
     * This method is to delegate creation or get of the registry.
     * <p>
     * @param iMethod The method used to obtain the registry
     * @param iPort The port for the registry
     * @return True if the operation is done successfully.
     */
    private boolean obtainRegistry(int iMethod, int iPort) {
        boolean bStatus;
        if (iMethod == CREATE) {
            bStatus = createRegistry(iPort);
            if (bStatus)
                return true;
            else
                return false;
        } else
            if (iMethod == GET) {
                bStatus = getRegistry(iPort);
                if (bStatus)
                    return true;
                else
                    return false;
            }
        
        // Any iMethod other than CREATE (1) or GET (2) fails without touching the registry.
        return false;
    }
    
    /**
     * Creates an RMIRegistry at the specified port.
     * <p>
     * @param iPort The port number at which the registry should be connected.
     * @return True if the operation is done successfully.
     */
    private boolean createRegistry(int iPort) {
        
        try {
            // The server socket binds only to the address that REGISTRY_HOST resolves to, so the
            // registry cannot be reached from other hosts. A backlog of 0 lets ServerSocket use
            // its default.
            registry = LocateRegistry.createRegistry(iPort, null, new RMIServerSocketFactory() {
                public ServerSocket createServerSocket(int port) throws IOException {
                    return new ServerSocket(port, 0, InetAddress.getByName(REGISTRY_HOST));
                }
            });
        } catch (java.rmi.RemoteException ex) {
            Logger.getLogger(RMIRegistry.class).error("Exception occurred while creating registry.", ex);
            return false;
        }

        Logger.getLogger(RMIRegistry.class).debug("Registry created successfully.");
        return true;
    }
    
    /**
     * Gets an already existing RMIRegistry at the specified port.
     * <p>
     * @param iPort The port number at which the registry should be connected.
     * @return True if the operation is done successfully.
     */
    private boolean getRegistry(int iPort) {
        
        try {
            // getRegistry only builds a stub and does not contact the registry. A missing registry
            // therefore shows up later, at rebind, as a RemoteException.
            registry = LocateRegistry.getRegistry(REGISTRY_HOST, iPort);
        } catch (java.rmi.RemoteException ex) {
            Logger.getLogger(RMIRegistry.class).error("RemoteException occurred when getting registry.", ex);
            return false;
        } catch (Exception ex) {
            Logger.getLogger(RMIRegistry.class).error("Exception occurred when getting registry.", ex);
            return false;
        }

        Logger.getLogger(RMIRegistry.class).debug("Registry obtained successfully.");
        return true;
    }

    // Returns the name of the first interface in the remote interfaces package, or null if none
    private String getBindingInterfaceName(Class[] aClazz){
        String strBindingInterfaceName = null;
        
        for (int i = 0; i < aClazz.length; i++) {
            // This is a substring match, so an interface in a subpackage, or any name that
            // contains the prefix, also matches. The first match in array order wins.
            if (aClazz[i].getName().indexOf(RMIConstant.IMPLEMENTED_INTERFACE_PREFIX) != -1){
                strBindingInterfaceName = aClazz[i].getName();
                break;
            }
        }
        
        return strBindingInterfaceName;
    }

}
