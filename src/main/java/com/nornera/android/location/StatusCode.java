package com.nornera.android.location;

/**
 * Status value compared by its code.
 */
public class StatusCode
{

    /**
     * Each call returns a new object, so compare codes with equals, never with ==.
     */
    public static StatusCode unavailable()
    {
        return new StatusCode( 1 );
    }

    public static StatusCode failed()
    {
        return new StatusCode( 2 );
    }

    public static StatusCode timedOut()
    {
        return new StatusCode( 3 );
    }


    private int value;

    private StatusCode()
    {
        this.value = 0;
    }

    private StatusCode( int value )
    {
        this.value = value;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        StatusCode that = (StatusCode) o;

        // Equality and the hash depend only on the code. For example, failed() equals another
        // failed() and hashes to 2.
        return value == that.value;
    }

    @Override
    public int hashCode()
    {
        return value;
    }
}
