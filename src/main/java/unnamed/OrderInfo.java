/*
 * Holds an order string and a signature for a payment request; only the order has a setter.
 */
package unnamed;

public class OrderInfo {

	private String order = null;
	private String sign = null;

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrder() {
		return this.order;
	}

	public String getSign() {
		return this.sign;
	}
}
