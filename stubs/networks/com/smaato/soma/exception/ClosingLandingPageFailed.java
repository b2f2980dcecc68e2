// Stand-in for the Smaato SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.smaato.soma.exception;

/** A listener's failure. */
public class ClosingLandingPageFailed extends Exception {
}
