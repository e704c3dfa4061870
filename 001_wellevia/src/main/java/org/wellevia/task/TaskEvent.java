package org.wellevia.task;

import java.awt.AWTEvent;

/**
 * Carries progress state for task listeners; setters other than setFinished are package-private so
 * only this package fills in the range.
 */
public class TaskEvent extends AWTEvent {
	private int	m_min;
	private int	m_max;
	private int	m_position;
	private boolean		m_finished	= false;
	/**
	 * @param source
	 * @param id
	 */
	public TaskEvent (Object source, int id) {
		super (source, id);
	}
	
	/**
	 * @param source
	 * @param id
	 */
	public TaskEvent (Object source, int id, int min, int position, int max) {
		super (source, id);
		m_min = min;
		m_position = position;
		m_max = max;
	}

/**
 * Returns the minimum progress value.
 * 
 * @return int
 */
public int getMin() {
	return m_min;
}
/**
 * Sets the minimum.
 * @param min The minimum to set
 */
void setMin(int min) {
	this.m_min = min;
}

/**
 * Returns the maximum progress value.
 * 
 * @return int
 */
public int getMax() {
	return m_max;
}

/**
 * Sets the maximum.
 * @param max The maximum to set
 */
void setMax(int max) {
	this.m_max = max;
}

/**
 * Returns the current position within the progress range.
 * 
 * @return int
 */
public int getPosition() {
	return m_position;
}

/**
 * Sets the position.
 * @param position The position to set
 */
void setPosition(int position) {
	this.m_position = position;
}

/**
 * Returns if the task is finished.
 * 
 * @return boolean
 */
public boolean isFinished() {
	return m_finished;
}

/**
 * Sets the finished.
 * @param finished The finished to set
 */
public void setFinished(boolean finished) {
	this.m_finished = finished;
}
}
