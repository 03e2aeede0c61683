package app.bonus;

import protocol.LineReader;
import protocol.Message;
import protocol.MessageType;

/**
 * VALIDATE_RECEIPT: the server's check of a store purchase, handed to the oldest purchase waiting
 * for it (SubscriptionBase.showFirstPending).
 */
public class ReceiptMessage extends Message {
	private String sku;
	private String token;
	private int quantity;

	public ReceiptMessage() {
		super(MessageType.VALIDATE_RECEIPT);
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public int getQuantity() {
		return quantity;
	}

	@Override
	public void parseField(LineReader reader, String key, String value) {
		super.parseField(reader, key, value);
		if (key.equals("SKU"))
			sku = value;
		else if (key.equals("TKN"))
			token = value;
		else if (key.equals("QTY"))
			quantity = Integer.parseInt(value);
	}
}
