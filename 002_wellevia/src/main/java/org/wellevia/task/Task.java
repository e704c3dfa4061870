package org.wellevia.task;

import java.util.Stack;

/**
 * Contract for a runnable job that reports whether it has finished, a result code (one of the
 * RESULT constants) and a stack of messages.
 */
public interface Task extends Runnable {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_WARNING = 2;
    
    public boolean isFinished();
    public void setFinished(boolean finished);
    public int getResult();
    
    public Stack getMessages();

}
