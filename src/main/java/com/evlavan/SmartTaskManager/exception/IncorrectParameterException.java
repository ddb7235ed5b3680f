/*
 * A checked exception that carries only a message about a bad parameter.
 */
package com.evlavan.SmartTaskManager.exception;

public class IncorrectParameterException extends Exception {
    public IncorrectParameterException(String message) {
        super(message);
    }
}
