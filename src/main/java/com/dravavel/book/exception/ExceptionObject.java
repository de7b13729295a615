/*
 * Pairs an error code with an exception; getEMessage reads that exception's message, so it needs a
 * non-null exception.
 */
package com.dravavel.book.exception;

public class ExceptionObject {
    private String errCode = null;
    private Exception e = null;

    public ExceptionObject(String errCode, Exception e) {
        super();
        this.errCode = errCode;
        this.e = e;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getEMessage() {
        return e.getMessage();
    }
}
