package unnamed;

public interface WorkExecutionListener {
    /** The id ran (reschedule: whether it should run again) or could not run (reschedule false). */
    void onExecuted(GenerationalId id, boolean reschedule);
}
