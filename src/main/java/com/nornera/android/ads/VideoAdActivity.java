/*
 * Declares an AdActivity subclass that adds no members of its own.
 */
package com.nornera.android.ads;

public class VideoAdActivity extends AdActivity
{

}
