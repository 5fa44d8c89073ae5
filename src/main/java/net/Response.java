/*
 * A plain holder; NetworkClient fills route and body but leaves kind unset.
 */
package net;

/**
 * A reply of the legacy server: its kind, the route (request path) it answers and its body.
 */
public class Response {

    public String kind;

    public String route;

    public String body;
}
