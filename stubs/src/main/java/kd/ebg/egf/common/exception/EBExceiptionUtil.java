/* Stand-in for the host's SDK: makes the exceptions a bank service throws. */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message, null, null);
    }

    public static EBServiceException serviceException(Throwable cause) {
        if (cause instanceof EBServiceException) {
            return (EBServiceException) cause;
        }
        return new EBServiceException(String.valueOf(cause.getMessage()), null, cause);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, null, cause);
    }

    public static EBServiceException serviceException(String message, String errorCode, Throwable cause) {
        return new EBServiceException(message, errorCode, cause);
    }
}
