// Stand-in for AndEngine's TMXLoadException: a .tmx asset that is missing or cannot be parsed.
package org.andengine.extension.tmx.util.exception;

public class TMXLoadException extends TMXException {
    private static final long serialVersionUID = 1L;

    public TMXLoadException(final Throwable pThrowable) {
        super(pThrowable);
    }
}
