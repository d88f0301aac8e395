/*
 * Declares resolveIndex, which returns an int, and onUpdate, which takes a Duration, a time, an
 * index and a tomorrow flag.
 */
package unnamed;

import java.util.Date;

public interface ScheduleCallback {
    int resolveIndex(int maxDuration, Date time, boolean istomorrow);

    void onUpdate(Schedule.Duration duration, Date time, int index, boolean istomorrow);
}
