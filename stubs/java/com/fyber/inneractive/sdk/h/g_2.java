package com.fyber.inneractive.sdk.h;

/**
 * Stand-in for the Fyber SDK's banner unit settings; the stand-in has no remote settings to fill it.
 */
public class g_2 {
}
