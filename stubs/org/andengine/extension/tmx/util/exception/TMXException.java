// Stand-in for AndEngine's TMXException: the checked base of the TMX extension's exceptions.
package org.andengine.extension.tmx.util.exception;

public class TMXException extends Exception {
    private static final long serialVersionUID = 1L;

    public TMXException(final Throwable pThrowable) {
        super(pThrowable);
    }
}
