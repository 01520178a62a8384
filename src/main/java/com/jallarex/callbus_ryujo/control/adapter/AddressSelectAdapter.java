/*
 * Reuses the intercity place-search adapter without changes for city-car address search.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;

/**
 * 地点搜索结果列表（市内叫车），与城际约车的相同
 */
public class AddressSelectAdapter extends IntercitycarAddressSelectAdapter {

	public AddressSelectAdapter(Context context) {
		super(context);
	}
}
