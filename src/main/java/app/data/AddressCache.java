/*
 * Caches resolved socket addresses keyed by host and port in a list. resolve searches the list
 * linearly and evict removes from it. At most 32 entries are kept and nothing expires, so an entry
 * stays until evict removes it.
 */
package app.data;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class AddressCache {
    public final ArrayList<CachedAddress> entries = new ArrayList<>();

    /**
     * Host must be non-null. On a miss a new address is built, which resolves the name. If that
     * fails, null is returned and nothing is stored, so a failed lookup is tried again on every
     * call.
     */
    public InetSocketAddress resolve(String host, int port) {
        CachedAddress entry = null;

        boolean found = false;
        int count = entries.size();
        for(int index = 0; index < count; index++) {
            entry = entries.get(index);
            if (host.equals(entry.host) && port == entry.port) {
                found = true;
                break;
            }
        }

        if(found)
            return entry.address;

        entry = new CachedAddress(host, port);

        // getAddress()가 null이면 hostname 해석에 실패한 상태
        InetAddress addr = entry.address.getAddress();
        if(addr == null)
            return null;

        // count was taken before the search, so with 32 entries a new address is still returned
        // but not stored.
        if(count < 32)
            entries.add(entry);

        return entry.address;
    }

    public void evict(String host, int port) {
        if (host == null || port < 0) {
            return;
        }

        int count = entries.size();
        for (int index = 0; index < count; index++) {
            final CachedAddress entry = entries.get(index);
            // Only the first match is removed; the loop breaks right after removal, so the shifted
            // indices are never read.
            if (host.equals(entry.host) && port == entry.port) {
                entries.remove(index);
                break;
            }
        }
    }

    public class CachedAddress
    {
        public InetSocketAddress address;
        public String host;
        public int port;

        public CachedAddress(String hostname, int port) {
            hostname = StringUtils.identity(hostname);
            this.address = new InetSocketAddress(hostname, port);
            this.host = hostname;
            this.port = port;
        }
    }
}
