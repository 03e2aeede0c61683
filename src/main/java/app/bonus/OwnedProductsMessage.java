package app.bonus;

import java.util.ArrayList;
import protocol.LineReader;
import protocol.LineWriter;
import protocol.Message;
import protocol.MessageType;
import protocol.ProtocolException;

/**
 * GET_PRODUCTS_OWNED: sent with the user id to ask for the products the user owns; the reply
 * lists them (ids of games and packs) and the owned packs that stay hidden.
 */
public class OwnedProductsMessage extends Message {
	private ArrayList productIds = new ArrayList();
	private ArrayList hiddenIds = new ArrayList();

	public OwnedProductsMessage(int uid) {
		super(MessageType.GET_PRODUCTS_OWNED, uid);
	}

	/**
	 * @return the owned product ids (Integer)
	 */
	public ArrayList getProductIds() {
		return productIds;
	}

	/**
	 * @return the owned pack ids that are not shown (Integer)
	 */
	public ArrayList getHiddenIds() {
		return hiddenIds;
	}

	@Override
	public void parseField(LineReader reader, String key, String value) {
		super.parseField(reader, key, value);
		if (key.equals("PIDS"))
			productIds = parseIds(value);
		else if (key.equals("HIDS"))
			hiddenIds = parseIds(value);
	}

	private static ArrayList parseIds(String value) {
		ArrayList ids = new ArrayList();
		for (String id : value.split(",")) {
			ids.add(Integer.valueOf(id));
		}
		return ids;
	}

	@Override
	public void writeTo(LineWriter writer) throws ProtocolException {
		super.writeTo(writer);
		writeIntList(writer, "PIDS", productIds);
		writeIntList(writer, "HIDS", hiddenIds);
	}
}
