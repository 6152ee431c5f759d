/*
 * Renders each order row as its number plus four progress checkboxes, reusing row views through a
 * holder kept in the view's tag.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.Order;

/**
 * 未完成订单：订单号和进度，state "0".."3" 勾选前 state+1 个状态框
 */
public class OrderIngAdapter extends CoyotebioAdapter<Order> {

	public OrderIngAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the four findViewById lookups happen only for new rows; recycled rows
		// reuse their holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_ordering, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(mList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView orderNum;
		CheckBox[] status = new CheckBox[4];

		ViewHolder(View view) {
			orderNum = (TextView) view.findViewById(R.id.tv_ordernum);
			status[0] = (CheckBox) view.findViewById(R.id.cb_order_status1);
			status[1] = (CheckBox) view.findViewById(R.id.cb_order_status2);
			status[2] = (CheckBox) view.findViewById(R.id.cb_order_status3);
			status[3] = (CheckBox) view.findViewById(R.id.cb_order_status4);
		}

		void setData(Order order) {
			orderNum.setText(order.getOrderNumber());
			// Example: state "1" checks boxes 0 and 1 and unchecks 2 and 3. A negative value
			// checks none and a value above 3 checks all four. Every box is set on each call, so a
			// recycled row keeps no old ticks.
			int state = Integer.parseInt(order.getState());
			for (int i = 0; i < status.length; i++) {
				status[i].setChecked(i <= state);
			}
		}
	}
}
