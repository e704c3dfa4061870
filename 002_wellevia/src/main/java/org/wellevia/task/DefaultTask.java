package org.wellevia.task;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Base for tasks: it keeps a finished flag, a result code, a lazily created message stack and a
 * progress range with its position, and it notifies TaskListeners. A subclass calls setMin and
 * setMax, calls progress while it works, and finally calls setFinished(true). Listeners are called
 * synchronously on the caller's thread, in the order they were added.
 */
public abstract class DefaultTask implements Task {
    private boolean m_finished=false;
    private int m_result=0;
    private Stack m_messages;
    private ArrayList m_eventList=new ArrayList();
    private int m_max,  m_min,  m_pos;
    
    public DefaultTask() {
    }

    public boolean isFinished(){
        return(m_finished);
    }
    
    /**
     * An event fires only when the value actually changes, so calling setFinished(true) twice
     * notifies listeners once.
     */
    public void setFinished(boolean finished){
        boolean old=m_finished;
        m_finished=finished;
        if(old!= finished){
            // event id 1: finished state changed
            TaskEvent e=new TaskEvent(this,1);
            e.setFinished(finished);
            fireTaskEvent(e);
        }            
    }
    
    public int getResult(){
        return(m_result);
    }
    
    protected void setResult(int result){
        m_result=result;
    }
    
    /**
     * This returns null until the first addMessage or addException call.
     */
    public Stack getMessages(){
        return(m_messages);
    }
    protected void addMessage(java.lang.String s){
        if(m_messages==null) m_messages=new Stack();
        m_messages.add(s);
    }
    protected void addException(Throwable t){
        if(m_messages==null) m_messages=new Stack();
        m_messages.add(t);
    }

    public int getMax() {
        return m_max;
    }

    public int getMin() {
        return m_min;
    }

    public int getPosition() {
        return(m_pos);
    }
    
    public void addTaskListener(TaskListener listener) {
        m_eventList.add(listener);
    }

    public void removeTaskListener(TaskListener listener) {
        m_eventList.remove(listener);
    }    
    
    /**
     * The position is pre-incremented, so with max 10 and position 9 this reports 10. A further
     * call is clamped and stays at 10.
     */
    protected void progress(){
        progress(++m_pos);
    }
    
    /**
     * Nothing happens once the task is finished. Only the upper bound is clamped: with max left at
     * 0, progress(5) reports position 0.
     */
    protected void progress(int value){
        if (!isFinished()){
            m_pos=value;
            if(m_pos>m_max) m_pos=m_max;
            // event id 0: progress update
            TaskEvent e=new TaskEvent(this,0);
            e.setMax(m_max);
            e.setMin(m_min);
            e.setPosition(m_pos);
            e.setFinished(m_finished);
            fireTaskEvent(e);
        }
    }
    
    protected void fireTaskEvent(TaskEvent e){
        for(int i=0; i<m_eventList.size(); i++)
            ((TaskListener)m_eventList.get(i)).taskProgressed(e);
    }
    
    protected void setMax(int max){
        m_max=max;
    }
    
    protected void setMin(int min){
        m_min=min;
    }
    
}
