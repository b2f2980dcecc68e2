/*
 * Base of the location exceptions, with a shared error handler that turns a location error code
 * into a thrown subclass.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;

public class LocationException extends NorneRaAPIException
{
    protected static final String LOCATION = "location";
    private static final long serialVersionUID = -6371710870836110193L;

    private static final String LOCATION_UNIMPLEMENTED_HTTP_METHOD = "location.unimplemented_http_method";
    private static final String LOCATION_REQUEST_INVALID = "location.request_invalid";
    private static final String LOCATION_INTERNAL_SERVER_ERROR = "location.internal_server_error";
    private static final String LOCATION_TIMEOUT = "location.timeout";
    private static final String LOCATION_UNABLE_TO_LOCATE = "location.unable_to_locate";

    /**
     * shouldHandle accepts only the exact type location; handle never returns normally, mapping
     * each code to a subclass to throw.
     */
    public final static ErrorHandler ERROR_HANDLER = new ErrorHandler()
    {
        @Override
        public boolean shouldHandle(String errorType)
        {
            return errorType.equals(LOCATION);
        }

        @Override
        public void handle(String errorCode) throws NorneRaException
        {
            // Example: location.timeout throws LocationTimeoutException; three codes share
            // LocationRequestException and differ only by message, and any unlisted code becomes
            // LocationRequestException with Unregistered Error.
            switch (errorCode)
            {
                case LOCATION_UNIMPLEMENTED_HTTP_METHOD:
                    throw new LocationRequestException("Invalid HTTP Request");
                case LOCATION_REQUEST_INVALID:
                    throw new LocationRequestException("Invalid Location Request");
                case LOCATION_INTERNAL_SERVER_ERROR:
                    throw new LocationRequestException("Internal Server Error");
                case LOCATION_TIMEOUT:
                    throw new LocationTimeoutException();
                case LOCATION_UNABLE_TO_LOCATE:
                    throw new LocationNotFoundException("Unable to locate");
                default:
                    throw new LocationRequestException("Unregistered Error");
            }
        }
    };

    /**
     * Package-private, so only classes in this package can extend it.
     */
    LocationException(String message)
    {
        super(message);
    }
}
