/*
 * Process-wide singleton that maps numeric pay types to pay-way names, filled from outside through
 * setPayWay. getPay returns a fresh WebPay on every call, whatever name it is given.
 */
package com.brivovex.sdk.union.pay;

import com.brivovex.sdk.union.pay.product.IPay;
import com.brivovex.sdk.union.pay.product.WebPay;

import java.util.HashMap;

public class PayFactory {

    private static PayFactory instance = new PayFactory();
	private HashMap<Integer, String> payWay;


	public void setPayWay(HashMap<Integer, String> payWay){
		this.payWay = payWay;
	}

	public String getPayWay(int payType){
		Integer integer = new Integer(payType);
		if(payWay != null && payWay.containsKey(integer)){
			return payWay.get(integer);
		}
		// Fallback when setPayWay was never called or the type has no entry.
		return "UNKNOWN";
	}

    public static PayFactory getInstance() {
        return instance;
    }

    public IPay getPay(String payWay) {
        return new WebPay();
    }

}
