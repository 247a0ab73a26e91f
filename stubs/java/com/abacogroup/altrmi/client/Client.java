/*
 * Stand-in for the altrmi framework's client, written for solveZo from EcwDwgClient's calls; not
 * altrmi's code. It forwards each call to the object bound under the class id in the RMI
 * registry at the server URL's host and port (1099 when the URL has none).
 */
package com.abacogroup.altrmi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

public class Client {
    private final URL server;

    public Client(URL server) {
        this.server = server;
    }

    /**
     * Invokes the remote method of that name that takes args.length arguments. A RemoteException
     * from the call is rethrown; any other failure becomes a RemoteException.
     */
    protected Object execute(String classId, String method, Object[] args) throws RemoteException {
        logDebug("execute " + classId + "." + method + " with " + args.length + " arguments on " + server);
        try {
            int port = server.getPort() < 0 ? 1099 : server.getPort();
            Remote target = LocateRegistry.getRegistry(server.getHost(), port).lookup(classId);
            for (Class<?> type : target.getClass().getInterfaces()) {
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                        return m.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(classId + "." + method + " with " + args.length + " arguments");
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            throw new RemoteException(classId + "." + method + " failed", e.getCause());
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException(classId + "." + method + " failed", e);
        }
    }

    protected void logDebug(String msg) {
    }
}
