/*
 * Decides whether the device should favour IPv4 by scanning every network interface for an IPv6
 * address that is neither loopback nor link-local.
 */
package app.core.net.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IpStack {
    /**
     * True when no network interface has a routable IPv6 address.
     */
    public static boolean shouldPreferIpv4() throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                // The first such address ends the whole scan with false.
                if (address instanceof Inet6Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                    return false;
                }
            }
        }
        // Reached only when no interface has such an address, including when there are no
        // interfaces or addresses at all.
        return true;
    }
}
