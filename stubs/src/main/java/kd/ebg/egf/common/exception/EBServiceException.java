/* Stand-in for the host's SDK: the exception a bank service throws. */
package kd.ebg.egf.common.exception;

public class EBServiceException extends RuntimeException {
    private final String errorCode;

    public EBServiceException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
