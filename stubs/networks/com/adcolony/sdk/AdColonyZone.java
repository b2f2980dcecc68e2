// Stand-in for the AdColony SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.adcolony.sdk;

/** An ad zone. */
public class AdColonyZone {
}
