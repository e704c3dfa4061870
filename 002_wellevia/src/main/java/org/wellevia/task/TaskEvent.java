package org.wellevia.task;

import java.awt.AWTEvent;

/**
 * AWT event that carries a task's progress range, its position and its finished flag to
 * TaskListeners. The range and position setters are package-private, so only code in this package,
 * such as DefaultTask.progress, fills them.
 */
public class TaskEvent extends AWTEvent {
    private int m_min,m_max,m_position;
    private boolean m_finished=false;

    public TaskEvent(Object source, int id) {
        super(source, id);
    }

    /**
     * Arguments are taken in the order min, value, max, and value becomes the position.
     */
    public TaskEvent(Object source, int id, int min, int value, int max) {
        super(source, id);
        m_min=min;
        m_position=value;
        m_max=max;
    }

    public int getMin() {
        return m_min;
    }

    void setMin(int min) {
        m_min = min;
    }

    public int getMax() {
        return m_max;
    }

    void setMax(int max) {
        m_max = max;
    }

    public int getPosition() {
        return m_position;
    }

    void setPosition(int position) {
        m_position = position;
    }

    public boolean isFinished() {
        return m_finished;
    }

    public void setFinished(boolean finished) {
        m_finished = finished;
    }
    
}
