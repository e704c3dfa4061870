package org.wellevia.task;

import java.util.EventListener;

/**
 * Callback that DefaultTask invokes for each progress and finished-state event.
 */
public interface TaskListener extends EventListener {
    
    public void taskProgressed(TaskEvent e);
    
}
