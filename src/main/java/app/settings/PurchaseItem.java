package app.settings;

/**
 * A purchase not yet acknowledged by the server: the product id, the price paid, whether it is
 * kept for good, and its kind ("PACK" or "GAME").
 */
public class PurchaseItem {

	public int productId;
	public int amount;
	public boolean permanent;
	public String kind;

	public PurchaseItem(int productId, int amount, boolean permanent, String kind) {
		this.productId = productId;
		this.amount = amount;
		this.permanent = permanent;
		this.kind = kind;
	}
}
