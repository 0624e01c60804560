/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package net.cyveto.api;

public interface ApiResponseMarker {

}
