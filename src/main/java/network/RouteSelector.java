/*
 * Produces connection routes for one address by walking its proxies in order and resolving, for
 * each, the origin or proxy host into socket addresses. nextSelection returns the routes of the
 * next proxy that has any the RouteDatabase does not postpone. Postponed routes are kept in
 * failedRoutes and offered only after every proxy is used up. connectFailed records a failure in
 * the database and tells the ProxySelector, which changes later shouldPostpone answers.
 */
package network;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Route;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RouteDatabase;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import static codec.StringDecoder.decode;

public final class RouteSelector {

    private final Address address;

    private final RouteDatabase routeDatabase;

    private final Call call;

    private final EventListener eventListener;

    /**
     * Fixed at construction by resetProxies, and walked once by nextProxyIndex without ever
     * rewinding.
     */
    private List<Proxy> proxies = Collections.emptyList();

    private int nextProxyIndex;

    /**
     * Holds the addresses of the proxy last taken by nextProxy and is replaced on each call.
     */
    private List<InetSocketAddress> socketAddresses = Collections.emptyList();

    /**
     * Holds routes skipped because the database said to postpone them, drained only as a last
     * resort.
     */
    private final List<Route> failedRoutes = new ArrayList<>();

    public RouteSelector(Address address, RouteDatabase routeDatabase, Call call, EventListener eventListener) {
        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;
        this.eventListener = eventListener;

        resetProxies(address.url(), address.proxy());
    }

    public boolean hasNext() {
        // Stays true while a proxy is untried or postponed routes are waiting, so one last
        // selection is still possible after the proxies run out.
        return hasNextProxy() || !failedRoutes.isEmpty();
    }

    public Selection nextSelection() throws IOException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        List<Route> routes = new ArrayList<>();
        // Keeps advancing through proxies until one yields at least one route that is not
        // postponed. For example, if proxy P1 has two postponed addresses and P2 one fresh
        // address, both P1 routes go to failedRoutes and the selection holds only the P2 route.
        while (hasNextProxy()) {
            Proxy proxy = nextProxy();
            for (int i = 0, size = socketAddresses.size(); i < size; i++) {
                Route route = new Route(address, proxy, socketAddresses.get(i));
                if (routeDatabase.shouldPostpone(route)) {
                    failedRoutes.add(route);
                } else {
                    routes.add(route);
                }
            }

            if (!routes.isEmpty()) {
                break;
            }
        }

        // Postponed routes are returned only when no remaining proxy yielded anything new, and the
        // list is cleared so each is offered once.
        if (routes.isEmpty()) {
            routes.addAll(failedRoutes);
            failedRoutes.clear();
        }

        return new Selection(routes);
    }

    public void connectFailed(Route failedRoute, IOException failure) {

        // Direct routes have no proxy to report. For other routes the ProxySelector is told the
        // proxy address could not be reached.
        if (failedRoute.proxy().type() != Proxy.Type.DIRECT && address.proxySelector() != null) {

            address.proxySelector().connectFailed(
                    address.url().uri(), failedRoute.proxy().address(), failure);
        }

        routeDatabase.failed(failedRoute);
    }

    private void resetProxies(HttpUrl url, Proxy proxy) {

        // An explicit proxy on the address wins. Otherwise the ProxySelector is asked, and a null
        // or empty answer falls back to a single direct connection.
        if (proxy != null) {

            proxies = Collections.singletonList(proxy);
        } else {

            List<Proxy> proxiesOrNull = address.proxySelector().select(url.uri());
            proxies = proxiesOrNull != null && !proxiesOrNull.isEmpty()
                    ? Util.immutableList(proxiesOrNull)
                    : Util.immutableList(new Proxy[]{Proxy.NO_PROXY});
        }
        nextProxyIndex = 0;
    }

    private boolean hasNextProxy() {
        return nextProxyIndex < proxies.size();
    }

    /**
     * Taking a proxy resolves its addresses at once, so lookup errors surface here after the index
     * has already moved past that proxy.
     */
    private Proxy nextProxy() throws IOException {
        if (!hasNextProxy()) {
            throw new SocketException(decode(new byte[]{}, "")
                    + address.url().host()
                    + decode(new byte[]{}, "") + proxies);
        }

        Proxy result = proxies.get(nextProxyIndex++);
        resolveSocketAddresses(result);
        return result;
    }

    private void resolveSocketAddresses(Proxy proxy) throws IOException {
        socketAddresses = new ArrayList<>();

        String socketHost;
        int socketPort;
        // Direct and SOCKS connections target the origin host and port, while other proxies target
        // the proxy's own address.
        if (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.SOCKS) {
            socketHost = address.url().host();
            socketPort = address.url().port();
        } else {
            SocketAddress proxyAddress = proxy.address();
            if (!(proxyAddress instanceof InetSocketAddress)) {
                throw new IllegalArgumentException(
                        decode(new byte[]{}, "") + proxyAddress.getClass());
            }
            InetSocketAddress proxySocketAddress = (InetSocketAddress) proxyAddress;
            socketHost = getHostString(proxySocketAddress);
            socketPort = proxySocketAddress.getPort();
        }

        // Ports outside 1 to 65535 are rejected before any lookup.
        if (socketPort < 1 || socketPort > 65535) {
            throw new SocketException(decode(new byte[]{}, "")
                    + socketHost + decode(new byte[]{}, "") + socketPort + decode(new byte[]{}, ""));
        }

        // SOCKS keeps the origin host unresolved so the proxy does the name lookup, and no DNS
        // events fire.
        if (proxy.type() == Proxy.Type.SOCKS) {
            socketAddresses.add(InetSocketAddress.createUnresolved(socketHost, socketPort));
        } else {

            eventListener.dnsStart(call, socketHost);

            // An empty lookup result counts as an unknown host, and dnsEnd fires only on success.
            // Each resolved address becomes one socket address with the same port.
            List<InetAddress> addresses = address.dns().lookup(socketHost);
            if (addresses.isEmpty()) {
                throw new UnknownHostException(address.dns() + decode(new byte[]{}, "") + socketHost);
            }

            eventListener.dnsEnd(call, socketHost, addresses);

            for (int i = 0, size = addresses.size(); i < size; i++) {
                InetAddress inetAddress = addresses.get(i);
                socketAddresses.add(new InetSocketAddress(inetAddress, socketPort));
            }
        }
    }

    /**
     * Prefers the literal IP when the address is resolved, which avoids a reverse lookup. An
     * unresolved address yields its stored host name.
     */
    static String getHostString(InetSocketAddress socketAddress) {
        InetAddress address = socketAddress.getAddress();
        if (address == null) {

            return socketAddress.getHostName();
        }

        return address.getHostAddress();
    }

    /**
     * A single-pass cursor over the routes from one nextSelection call. getAll returns a copy, so
     * callers cannot change the list the cursor walks.
     */
    public static final class Selection {
        private final List<Route> routes;
        private int nextIndex = 0;

        Selection(List<Route> routes) {
            this.routes = routes;
        }

        public boolean hasNext() {
            return nextIndex < routes.size();
        }

        public Route next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return routes.get(nextIndex++);
        }

        public List<Route> getAll() {
            return new ArrayList<>(routes);
        }
    }
}
