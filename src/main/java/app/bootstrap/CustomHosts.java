/*
 * One static map that any code can read or replace wholesale.
 */
package app.bootstrap;

import java.util.Map;

/**
 * Custom hosts by service name (e.g. "easylog"); null when none are set.
 */
public class CustomHosts {
  public static Map<String, String> hosts;
}
