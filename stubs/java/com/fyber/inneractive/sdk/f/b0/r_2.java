package com.fyber.inneractive.sdk.f.b0;

/**
 * Stand-in for the Fyber SDK's video unit settings; the stand-in has no remote settings to fill it.
 */
public class r_2 {
}
