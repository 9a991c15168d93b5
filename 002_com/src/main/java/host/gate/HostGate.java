package host.gate;

/**
 * Lets the host's start-up work run once per process, in the host process only. Callers that come
 * while it runs wait for it; a run that throws is tried again by the next caller.
 */
public class HostGate {
    private boolean done;

    public synchronized void run(boolean isHostProcess, Runnable task) {
        if (done || !isHostProcess) return;
        task.run();
        done = true;
    }
}
