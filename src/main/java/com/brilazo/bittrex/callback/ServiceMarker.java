/*
 * Empty marker interface with no methods; implementing types only carry it as a tag.
 */
package com.brilazo.bittrex.callback;

public interface ServiceMarker {
}
