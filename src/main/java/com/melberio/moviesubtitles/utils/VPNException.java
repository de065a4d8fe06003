package com.melberio.moviesubtitles.utils;

/**
 * Checked exception that carries only a detail message, so callers must catch it or declare it.
 */
public class VPNException extends Exception{
    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public VPNException(String detailMessage) {
        super(detailMessage);
    }
}
