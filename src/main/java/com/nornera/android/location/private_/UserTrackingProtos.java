package com.nornera.android.location.private_;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The user-tracking messages the location server takes, in protobuf's wire format.
 */
public final class UserTrackingProtos
{
    private UserTrackingProtos()
    {
    }

    /**
     * One session of the app with the location SDK running: field 1 the session id, 2 the app id,
     * 3 the device id, 4 and 5 its start and end in milliseconds since the epoch.
     */
    public static final class UserTracking
    {
        private final String sessionId;
        private final String appId;
        private final String deviceId;
        private final long startTime;
        private final long endTime;

        public UserTracking(String sessionId, String appId, String deviceId, long startTime, long endTime)
        {
            this.sessionId = sessionId;
            this.appId = appId;
            this.deviceId = deviceId;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * The message in protobuf's wire format; absent strings are left out.
         */
        public byte[] toByteArray()
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeString(out, 1, sessionId);
                writeString(out, 2, appId);
                writeString(out, 3, deviceId);
                out.writeInt64(4, startTime);
                out.writeInt64(5, endTime);
                out.flush();
                return bytes.toByteArray();
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private static void writeString(CodedOutputStream out, int field, String value) throws IOException
        {
            if (value != null)
            {
                out.writeString(field, value);
            }
        }
    }
}
