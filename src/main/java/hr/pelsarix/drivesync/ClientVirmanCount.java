/*
 * Pairs a client id with the number of its rows matched by the counting job's query.
 */
package hr.pelsarix.drivesync;

final class ClientVirmanCount {
	final VirmanCountJob job;
	Long clientId;
	Long paidCount;

	public ClientVirmanCount(VirmanCountJob job, Long clientId, Long count) {
		this.job = job;
		this.clientId = clientId;
		this.paidCount = count;
	}
}
