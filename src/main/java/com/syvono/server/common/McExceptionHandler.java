/*
 * Turns every McException escaping a controller into an McR failure body.
 */
package com.syvono.server.common;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class McExceptionHandler {

    @ExceptionHandler(McException.class)
    McR handle(McException e) {
        return McR.fail(e.getMessage());
    }
}
