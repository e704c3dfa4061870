/*
 * Checks DefaultTask through CountTask, a subclass whose run() steps through a range of 0 to 3 and
 * then finishes. Listeners receive each progress step and the finish as TaskEvents; after the
 * finish no further events are sent until setFinished(false) reopens the task. Result, position
 * and messages are read back once run() has returned.
 */
package org.wellevia.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultTaskTest {

    /** Counts to three, reporting each step, and fails when asked to. */
    static class CountTask extends DefaultTask {
        boolean fail;

        /**
         * Four progress() calls over the range 0 to 3 give positions 1 up to 3, and the fourth
         * still reports 3.
         */
        public void run() {
            setMin(0);
            setMax(3);
            for (int i = 0; i < 4; i++)
                progress();
            if (fail) {
                addMessage("count failed");
                addException(new IllegalStateException("boom"));
                setResult(RESULT_ERROR);
            }
            setFinished(true);
        }
    }

    @Test
    void listenersSeeProgressAndTheFinish() {
        CountTask task = new CountTask();
        List events = new ArrayList();
        TaskListener listener = events::add;
        task.addTaskListener(listener);
        task.run();

        // Four progress events with ID 0 and one finish event with ID 1.
        assertEquals(5, events.size());
        TaskEvent first = (TaskEvent) events.get(0);
        assertEquals(0, first.getID());
        assertEquals(1, first.getPosition());
        assertEquals(3, first.getMax());
        assertEquals(3, ((TaskEvent) events.get(3)).getPosition());
        TaskEvent last = (TaskEvent) events.get(4);
        assertEquals(1, last.getID());
        assertTrue(last.isFinished());
        assertSame(task, last.getSource());

        assertTrue(task.isFinished());
        assertEquals(Task.RESULT_OK, task.getResult());
        // A task with no messages returns null, not an empty list.
        assertNull(task.getMessages());
        assertEquals(3, task.getPosition());
    }

    @Test
    void aFinishedTaskSendsNoMoreEvents() {
        CountTask task = new CountTask();
        task.run();
        List events = new ArrayList();
        task.addTaskListener(events::add);
        // Both calls happen after the finish, so neither reaches the listener.
        task.progress();
        task.setFinished(true);
        assertTrue(events.isEmpty());
        // Reopening the task sends one event.
        task.setFinished(false);
        assertEquals(1, events.size());
    }

    @Test
    void aFailedTaskKeepsItsMessages() {
        CountTask task = new CountTask();
        task.fail = true;
        task.run();
        assertEquals(Task.RESULT_ERROR, task.getResult());
        // Messages keep the order they were added, strings and throwables alike.
        assertEquals("count failed", task.getMessages().get(0));
        assertEquals("boom", ((Throwable) task.getMessages().get(1)).getMessage());
    }
}
