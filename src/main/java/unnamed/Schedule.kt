package unnamed

/** A schedule, as ScheduleCallback names it: only its [Duration] (a time slot's length) is handed on, and no line reads it. */
class Schedule {
    class Duration
}
