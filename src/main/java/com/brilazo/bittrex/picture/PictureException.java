/*
 * Unchecked exception that carries another throwable as its cause.
 */
package com.brilazo.bittrex.picture;

public class PictureException extends RuntimeException {

    public PictureException(Throwable cause) {
        super(cause);
    }

}
