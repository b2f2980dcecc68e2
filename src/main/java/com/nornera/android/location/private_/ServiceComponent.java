package com.nornera.android.location.private_;

import com.nornera.android.location.Component;

/**
 * A service component with nothing to do when the service pauses or resumes.
 */
abstract class ServiceComponent implements Component
{
    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }
}
