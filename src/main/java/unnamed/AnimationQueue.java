/*
 * Runs a self-rescheduling task: start schedules it, and each firing drops the queue's head once
 * that head is no longer selected, then reschedules with no delay, stopping when the queue is
 * found empty.
 */
package unnamed;

import java.util.Vector;

public final class AnimationQueue implements SlideShow.StateListener
{
    public final RepeatTask timer;
    public final Vector queue;

    public AnimationQueue()
    {
        this.timer = new RepeatTask(this);
        this.queue = new Vector();
    }

    public final void start()
    {
        TaskScheduler.schedule(this.timer, 0L);
    }

    public final void onStateChanged(RepeatTask repeatTask)
    {
        if(repeatTask != this.timer) return;
        if(this.queue.size() == 0) return;

        if(!((Selectable)this.queue.elementAt(0)).isSelected())
            this.queue.removeElementAt(0);

        TaskScheduler.reschedule(repeatTask, 0L);
    }
}
