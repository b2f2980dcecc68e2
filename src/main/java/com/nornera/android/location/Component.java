/*
 * Lifecycle callbacks that the lifecycle manager and the event bus drive for each component.
 */
package com.nornera.android.location;

public interface Component
{
    void start();

    void pause();

    void resume();

    void stop();

}
