package hr.pelsarix.utils;

/**
 * Common superclass of the value types (Bool, DBDate, DBTime, Money, DayReportHolder).
 */
public abstract class BaseModel {
}
