/*
 * Checked exception carrying an error code string and, optionally, the exception that caused it;
 * the one-argument constructor leaves that cause null.
 */
package com.dravavel.book.exception;

/*
 * 所有业务异常通过该结构体返回给service
 */

public class BusinessException extends Exception {
    private static final long serialVersionUID = 0x01L;

    private String errCode;
    private Exception exception = null;

    public BusinessException(String code)
    {
        this.errCode = code;
        this.exception = null;
    }

    public BusinessException(String code, Exception e)
    {
        this.errCode = code;
        this.exception = e;
    }

    public String getErrCode()
    {
        return errCode;
    }

    public Exception getException() {
        return exception;
    }
}
