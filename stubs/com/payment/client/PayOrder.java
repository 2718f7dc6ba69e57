// Part of the stand-in for the payment service's client (a billing service, not rebuilt): an order.
package com.payment.client;

public class PayOrder {
	private final String subject;
	private final String body;
	private final String price;
	private final String orderId;

	public PayOrder(String subject, String body, String price, String orderId) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.orderId = orderId;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}

	public String getOrderId() {
		return orderId;
	}
}
