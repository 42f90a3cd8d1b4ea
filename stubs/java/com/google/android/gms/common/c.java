/* Stand-in for the game services library's exception for services that are present but need
   repair: the services cannot be had here. */
package com.google.android.gms.common;

public class c extends Exception {
}
