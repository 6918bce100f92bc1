/*
 * Declares an empty class with no fields or methods.
 */
package net.fenmetor.hackguardenterprise.check;

public class Marker {

}
