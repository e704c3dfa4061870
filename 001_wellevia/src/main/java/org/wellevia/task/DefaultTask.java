/*
 * Keeps a job's finished flag, result code, messages and progress range for subclasses, which set
 * the range with setMin and setMax and then call progress. Every progress call made while
 * unfinished, and every real change of the finished flag, builds a TaskEvent and hands it
 * synchronously to each listener in registration order. Progress events use id 0 and finished
 * changes use id 1.
 */
package org.wellevia.task;

import java.util.ArrayList;
import java.util.Stack;

public abstract class DefaultTask implements Task {
	private boolean		m_finished	= false;
	private int			m_result	= 0;
	/**
	 * Stays null until the first message or exception is added; strings and throwables share this
	 * one stack in the order they were added.
	 */
	private Stack	m_messages;
	private ArrayList	m_eventList	= new ArrayList ();
	private int			m_max;
	private int			m_min;
	private int			m_pos;

	public boolean isFinished () {
		return m_finished;
	}

	public void setFinished (boolean finished) {
		boolean f = m_finished;
		m_finished = finished;
		// trigger event if changed
		if (f != finished) {
			TaskEvent event = new TaskEvent (this, 1);
			event.setFinished (finished);
			fireTaskEvent (event);
		}
	}

	public int getResult () {
		return m_result;
	}

	protected void setResult (int result) {
		m_result = result;
	}

	/**
	 * Returns Stack with messages. If no messages added, the method returns null
	 * @return Stack
	 */
	public java.util.Stack getMessages () {
		return m_messages;
	}

	protected void addMessage (String message) {
		if (m_messages == null)
			m_messages = new Stack ();
		m_messages.add (message);
	}

	protected void addException (java.lang.Throwable exception) {
		if (m_messages == null)
			m_messages = new Stack ();
		m_messages.add (exception);
	}

	public int getMax () {
		return m_max;
	}

	public int getMin () {
		return m_min;
	}

	public int getPosition () {
		return m_pos;
	}

	public void addTaskListener (TaskListener listener) {
		m_eventList.add (listener);
	}

	public void removeTaskListener (TaskListener listener) {
		m_eventList.remove (listener);
	}

	protected void progress () {
		// Increments before clamping, so with max 10 and position 10 the position stays 10, yet
		// another event is still fired.
		progress (++m_pos);
	}

	protected void progress (int position) {
		if (!isFinished ()) {
			m_pos = position;
			// Only the upper bound is enforced; a position below min is passed on unchanged.
			if (m_pos > m_max)
				m_pos = m_max;

			TaskEvent event = new TaskEvent (this, 0);
			event.setMax (m_max);
			event.setMin (m_min);
			event.setPosition (m_pos);
			event.setFinished (m_finished);

			fireTaskEvent (event);
		}
	}

	protected void fireTaskEvent (TaskEvent event) {
		for (int i = 0; i < m_eventList.size (); i++)
			((TaskListener) m_eventList.get (i)).taskProgressed (event);
	}

	protected void setMax (int max) {
		m_max = max;
	}

	protected void setMin (int min) {
		m_min = min;
	}
}
