package com.obterel.javaclient;

/**
 * Receives the progress of a task.
 */
public interface TaskListener {

    void setStep(int step) ;
    void setTotal(int total);
    void begin();
    /**
     * Only reports a flag; stopping the work is left to the caller.
     */
    boolean isCancelled() ;

}
