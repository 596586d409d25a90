/**
 * Measures a countdown against the wall clock: startTimer records the start time and a precomputed
 * end time, isOver compares the current time with that end, and getTimeLeft subtracts the elapsed
 * time from the duration. When the paused flag is set, elapsed time comes from elapsedWhenPaused,
 * isOver reports false, and restartTimer resumes by moving the start back by that frozen amount.
 * Before startTimer both times are 0, so isOver is already true and getTimeLeft returns minus the
 * current time in milliseconds.
 */
public final class CountdownTimerMS
{
    private long startTime;
    private long endTime;
    private long durationMS;
    private boolean paused;
    private long elapsedWhenPaused;
    
    public CountdownTimerMS()
    {
        try
        {
            qbert.traceEnter( "CountdownTimerMS.()V" );
            
            qbert.traceExit( "CountdownTimerMS.()V" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CountdownTimerMS.()V", e );
        }
    }
    
    
    public final void startTimer( long durationInMS )
    {
        try
        {
            qbert.traceEnter( "CountdownTimerMS.startTimer" );
            
            durationMS = durationInMS;
            startTime = System.currentTimeMillis();
            // With start 10,000 and duration 3,000 the end is 13,000; because isOver uses a strict
            // comparison, it turns true from 13,001 on.
            endTime = startTime + durationMS;
            paused = false;
            
            qbert.traceExit( "CountdownTimerMS.startTimer" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CountdownTimerMS.startTimer", e );
        }
    }
    
    
    public final void restartTimer()
    {
        try
        {
            qbert.traceEnter( "CountdownTimerMS.restartTimer" );
            
            if ( paused )
            {
                // Moving the start back keeps the elapsed part: if 1,200 of 3,000 had passed,
                // 1,800 remain after resuming, however long the pause lasted.
                startTime = System.currentTimeMillis() - elapsedWhenPaused;
                endTime = startTime + durationMS;
                paused = false;
            }
            
            qbert.traceExit( "CountdownTimerMS.restartTimer" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CountdownTimerMS.restartTimer", e );
        }
    }
    
    
    private long getElapsedMS()
    {
        try
        {
            qbert.traceEnter( "CountdownTimerMS.elapsedTimeMS" );
            
            if ( paused )
            {
                // The frozen value means the time left does not shrink while paused.
                long result = elapsedWhenPaused;
                
                qbert.traceExit( "CountdownTimerMS.elapsedTimeMS" );
                
                return result;
            }
            else
            {
                long result = System.currentTimeMillis() - startTime;
                
                qbert.traceExit( "CountdownTimerMS.elapsedTimeMS" );
                
                return result;
            }
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CountdownTimerMS.elapsedTimeMS", e );
            throw e;
        }
    }
    
    
    public final boolean isOver()
    {
        try
        {
            qbert.traceEnter( "CountdownTimerMS.isOver" );
            
            if ( paused )
            {
                qbert.traceExit( "CountdownTimerMS.isOver" );
                
                return false;
            }
            else
            {
                final boolean result = ( System.currentTimeMillis() > endTime );
                
                qbert.traceExit( "CountdownTimerMS.isOver" );
                
                return result;
            }
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CountdownTimerMS.isOver", e );
            throw e;
        }
    }
    
    
    public final long getTimeLeft()
    {
        try
        {
            qbert.traceEnter( "CountdownTimerMS.timeLeft" );
            
            // Not clamped at zero: with 3,500 elapsed of a 3,000 duration this returns -500.
            final long result = durationMS - getElapsedMS();
            
            qbert.traceExit( "CountdownTimerMS.timeLeft" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CountdownTimerMS.timeLeft", e );
            throw e;
        }
    }
}
