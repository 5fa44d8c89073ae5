/*
 * Drives RouteSelector with an Address whose DNS and ProxySelector are stubbed. The DNS turns
 * fixed IP strings into addresses, and the ProxySelector returns a fixed proxy list and records
 * every failure reported to it. A RouteSelector hands out routes in selections, one selection per
 * proxy. A RouteDatabase shared between selectors carries failed routes from one selector to the
 * next, which moves those routes to the end. Each test builds fresh selectors to observe that
 * shared state.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Route;
import okhttp3.internal.connection.RouteDatabase;

import org.junit.Test;

public class RouteSelectorTest {
    /**
     * Socket addresses that reach the ProxySelector through connectFailed, used to check which
     * failures are reported.
     */
    private final List<SocketAddress> reportedFailures = new ArrayList<>();

    private Address address(Dns dns, List<Proxy> proxies) {
        ProxySelector selector = new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return proxies;
            }

            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                reportedFailures.add(sa);
            }
        };
        // The three nulls leave out the SSL socket factory, hostname verifier and certificate
        // pinner, giving a plain HTTP/1.1 address on localhost:8080. The null proxy makes route
        // selection ask the ProxySelector.
        return new Address("localhost", 8080, dns, SocketFactory.getDefault(), null, null, null,
                Authenticator.NONE, null, Collections.singletonList(Protocol.HTTP_1_1),
                Collections.singletonList(ConnectionSpec.CLEARTEXT), selector);
    }

    /**
     * Ignores the host name; getByName on IP literals does no lookup. An empty ips array yields an
     * empty list, which hostWithoutAddressesFails relies on.
     */
    private static Dns loopback(String... ips) {
        return host -> {
            List<InetAddress> result = new ArrayList<>();
            for (String ip : ips) result.add(InetAddress.getByName(ip));
            return result;
        };
    }

    @Test
    public void routesForEachAddressWithFailedRoutesLast() throws IOException {
        Address address = address(loopback("127.0.0.1", "127.0.0.2"), Collections.singletonList(Proxy.NO_PROXY));
        RouteDatabase routeDatabase = new RouteDatabase();

        // Two IPs behind the single direct proxy give one selection with two routes, in DNS order,
        // both on the address port 8080.
        List<Route> routes = new RouteSelector(address, routeDatabase, null, EventListener.NONE).nextSelection().getAll();
        assertEquals(2, routes.size());
        assertEquals(new InetSocketAddress("127.0.0.1", 8080), routes.get(0).socketAddress());
        assertEquals(new InetSocketAddress("127.0.0.2", 8080), routes.get(1).socketAddress());

        RouteSelector selector = new RouteSelector(address, routeDatabase, null, EventListener.NONE);
        // The failure is reported through a second selector, so it reaches the third selector only
        // through the shared RouteDatabase.
        selector.connectFailed(routes.get(0), new IOException("refused"));
        assertEquals(Collections.emptyList(), reportedFailures); // direct routes are not reported

        selector = new RouteSelector(address, routeDatabase, null, EventListener.NONE);
        assertEquals(Collections.singletonList(routes.get(1)), selector.nextSelection().getAll());
        assertEquals(Collections.singletonList(routes.get(0)), selector.nextSelection().getAll());
        assertFalse(selector.hasNext());
    }

    @Test
    public void proxyRoutesGoToTheProxyAndReportFailures() throws IOException {
        InetSocketAddress proxyAddress = new InetSocketAddress("127.0.0.1", 3128);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
        Address address = address(loopback("127.0.0.1"), Arrays.asList(proxy, Proxy.NO_PROXY));
        RouteSelector selector = new RouteSelector(address, new RouteDatabase(), null, EventListener.NONE);

        // The HTTP proxy comes first in the list, so the first route connects to the proxy's
        // address rather than the target's.
        Route route = selector.nextSelection().next();
        assertSame(proxy, route.proxy());
        assertEquals(proxyAddress, route.socketAddress());
        selector.connectFailed(route, new IOException("refused"));
        // A failed proxy route is reported to the ProxySelector with the proxy's address, unlike
        // the direct route in the other test.
        assertEquals(Collections.singletonList(proxyAddress), reportedFailures);
        // The next selection moves on to the NO_PROXY entry.
        assertEquals(Proxy.NO_PROXY, selector.nextSelection().next().proxy());

        // No proxy from the selector means a direct connection.
        Address noProxies = address(loopback("127.0.0.1"), Collections.emptyList());
        assertEquals(Proxy.NO_PROXY, new RouteSelector(noProxies, new RouteDatabase(), null, EventListener.NONE)
                .nextSelection().next().proxy());
    }

    @Test
    public void hostWithoutAddressesFails() throws IOException {
        Address address = address(loopback(), Collections.singletonList(Proxy.NO_PROXY));
        try {
            // A DNS answer with no addresses makes nextSelection throw UnknownHostException rather
            // than return an empty selection.
            new RouteSelector(address, new RouteDatabase(), null, EventListener.NONE).nextSelection();
            fail();
        } catch (UnknownHostException expected) {
        }
    }
}
