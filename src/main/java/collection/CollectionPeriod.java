package collection;

import com.pushpole.sdk.task.Task;

/** Periods at which a collection task runs; none is defined yet. */
public enum CollectionPeriod {
    /**
     * The lone semicolon ends the empty constant list so that fields can follow.
     */
    ;

    public final String key;
    public final Class<? extends Task> taskClass;

    CollectionPeriod(String key, Class<? extends Task> taskClass) {
        this.key = key;
        this.taskClass = taskClass;
    }
}
