/*
 * Stand-in for Google Play services' connection result, which the sharing service only keeps.
 */
package com.google.android.gms.common;

/**
 * Empty here, whereas Play services' ConnectionResult carries an error code and a possible
 * resolution.
 */
public class ConnectionResult {
}
