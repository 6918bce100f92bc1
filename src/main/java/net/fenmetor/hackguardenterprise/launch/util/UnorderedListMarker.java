/*
 * Empty type that ListTagHandler attaches as a zero-length span to mark bulleted-list items.
 */
package net.fenmetor.hackguardenterprise.launch.util;

class UnorderedListMarker {
}
