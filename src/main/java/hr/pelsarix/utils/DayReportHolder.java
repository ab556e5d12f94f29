/*
 * Mutable holder for one day's report: an order count, the report date, the last date, a running
 * Money total, and the first and last Order.
 */
package hr.pelsarix.utils;

import hr.pelsarix.model.Order;

import java.util.Date;

public class DayReportHolder extends BaseModel {

	// Public fields.
	
	public long count;
	
	public Date date;
	
	public Date lastDate;
	
	public Money total;

	public Order first;

	public Order last;
	
	// Constructor.
	
	public DayReportHolder() {
		super();
		date = new Date();
		lastDate = null;
		// Starting at zero lets callers add to the total without a null check; lastDate, first and
		// last stay null until set.
		total = Money.newInstanceZero();
		first = null;
		last = null;
	}
	
}
