package app.settings;

/**
 * A store transaction as GameSettings saves it under its id.
 */
public class TransactionRecord {

	public String id;
	public String transactionId;
	public String reason;
	public String pricePaid;
	public long timeStamp;

	public TransactionRecord(String id, String transactionId, String reason, String pricePaid, long timeStamp) {
		this.id = id;
		this.transactionId = transactionId;
		this.reason = reason;
		this.pricePaid = pricePaid;
		this.timeStamp = timeStamp;
	}
}
