/*
 * Publishes one theImpl over RMI under the name "solveZo". args[0] gives the export port and
 * args[1] the registry port; with no registry port the object is bound through Naming on the
 * default local registry.
 */
package solveZo;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class solveZoMain {
    public static final String version = "20071207";

    public static void main(String[] args) {
        try {
            System.out.println("solveZo version " + version);

            theImpl            theSolveZoImpl = new theImpl();
            int portnumber=0;
            int rmiportnumber=0;

            // A non-numeric argument throws NumberFormatException, which the catch below reports;
            // port 0 lets RMI choose an anonymous port.
            if (args != null) if (args.length>0) portnumber = Long.valueOf(args[0]).intValue();
            if (args != null) if (args.length>1) rmiportnumber = Long.valueOf(args[1]).intValue();

            // The UnicastRemoteObject constructor already exported the object, so it is unexported
            // before being exported again on the chosen port.
            UnicastRemoteObject.unexportObject(theSolveZoImpl,true);
            UnicastRemoteObject.exportObject(theSolveZoImpl,portnumber);

            if(rmiportnumber>0) {
              Registry r = LocateRegistry.getRegistry(rmiportnumber);
              r.rebind("solveZo",theSolveZoImpl);
            }
            else {
              Naming.rebind("solveZo", theSolveZoImpl);
            }
            System.out.println("solveZo up and running...");
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }
}
