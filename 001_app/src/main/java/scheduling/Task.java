package scheduling;

/**
 * A unit of work run on a worker thread (kotlinx's scheduler Task is internal): when it was
 * submitted and whether it blocks its thread.
 */
public abstract class Task implements Runnable {
    public long submissionTime;
    public boolean isBlocking;

    public Task(long submissionTime, boolean isBlocking) {
        this.submissionTime = submissionTime;
        this.isBlocking = isBlocking;
    }
}
