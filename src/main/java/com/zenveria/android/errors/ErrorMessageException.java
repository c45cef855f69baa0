/*
 * Exception whose getMessage returns the string given to the constructor, kept in its own field.
 */
package com.zenveria.android.errors;

public class ErrorMessageException extends Exception {
    private final String message;

    public ErrorMessageException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
