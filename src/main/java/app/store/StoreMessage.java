package app.store;

import protocol.LineReader;
import protocol.LineWriter;
import protocol.Message;
import protocol.MessageType;
import protocol.ProtocolException;

/**
 * An ECOMMERCE message: a coin change or snapshot (CurrencyWallet), a purchase with coins or with
 * the store (PurchaseManager), or the report of a store purchase after sign-in
 * (IdentificationManager); the server answers and pushes the same kind. Actions: 1 balance
 * snapshot, 3 credit or debit (or a store purchase), 4 purchase with coins or spend, 6 balance set.
 */
public class StoreMessage extends Message {
	private int action;
	private int amount;
	private String reason;
	private String detail;
	private int balance;
	private String source;
	private String token;
	private long timestamp;
	private String offerId;
	private int productId;
	private boolean flagged;
	private String sku;
	private String signature;
	private int selectedId;
	private String orderId;
	private String price;
	private String currency;

	public StoreMessage(int uid, int action) {
		super(MessageType.ECOMMERCE, uid);
		this.action = action;
	}

	/**
	 * @param amount the coins (or the price) of the change
	 * @param reason what the change is for, such as "EARN" or a purchase kind ("PACK", "GAME")
	 */
	public StoreMessage(int uid, int action, int amount, String reason) {
		this(uid, action);
		this.amount = amount;
		this.reason = reason;
	}

	public int getAction() {
		return action;
	}

	public int getAmount() {
		return amount;
	}

	public String getReason() {
		return reason;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	/**
	 * Marks a permanent purchase (a game, or a pack bought at its free-tier cost).
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public void parseField(LineReader reader, String key, String value) {
		super.parseField(reader, key, value);
		if (key.equals("ACT"))
			action = Integer.parseInt(value);
		else if (key.equals("AMT"))
			amount = Integer.parseInt(value);
		else if (key.equals("RSN"))
			reason = value;
		else if (key.equals("DTL"))
			detail = value;
		else if (key.equals("BAL"))
			balance = Integer.parseInt(value);
		else if (key.equals("PID"))
			productId = Integer.parseInt(value);
	}

	@Override
	public void writeTo(LineWriter writer) throws ProtocolException {
		super.writeTo(writer);
		writeIntField(writer, "ACT", action);
		writeIntField(writer, "AMT", amount);
		writeStringField(writer, "RSN", reason);
		writeStringField(writer, "DTL", detail);
		writeIntField(writer, "BAL", balance);
		writeStringField(writer, "SRC", source);
		writeStringField(writer, "TKN", token);
		writeLongField(writer, "TMS", timestamp);
		writeStringField(writer, "OFR", offerId);
		writeIntField(writer, "PID", productId);
		writeBooleanField(writer, "FLG", flagged);
		writeStringField(writer, "SKU", sku);
		writeStringField(writer, "SIG", signature);
		writeIntField(writer, "SEL", selectedId);
		writeStringField(writer, "OID", orderId);
		writeStringField(writer, "PRC", price);
		writeStringField(writer, "CUR", currency);
	}
}
