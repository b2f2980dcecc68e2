package com.nordenor.android.sdk.util;

/**
 * Small checks shared by the mediation SDK.
 */
public final class Util {

    private Util() {
    }

    /**
     * Returns the reference, or throws a NullPointerException whose message is the template
     * formatted with the arguments when it is null.
     */
    public static <T> T checkNotNull(T reference, String messageTemplate, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(messageTemplate, args));
        }
        return reference;
    }
}
