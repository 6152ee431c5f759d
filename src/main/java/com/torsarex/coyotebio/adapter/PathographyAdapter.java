/*
 * Shows Pathography records as rows of a five-cell table and reuses inflated rows by keeping a
 * ViewHolder in each row's tag. createView inflates item_table only when no recycled view is
 * passed in, and then hands the position to setData. setData shades rows alternately, shows date,
 * day count, penti and tiwen as text, and turns the ache string into a pain label.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.Pathography;

public class PathographyAdapter extends CoyotebioAdapter<Pathography> {

	public PathographyAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means nothing can be recycled, so the row is inflated and its holder is
		// attached through setTag for later reuse.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_table, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.setData(position);
		return view;
	}

	class ViewHolder {
		TextView[] tv = new TextView[5];

		public ViewHolder(View view) {
			tv[0] = (TextView) view.findViewById(R.id.txt1);
			tv[1] = (TextView) view.findViewById(R.id.txt2);
			tv[2] = (TextView) view.findViewById(R.id.txt3);
			tv[3] = (TextView) view.findViewById(R.id.txt4);
			tv[4] = (TextView) view.findViewById(R.id.txt5);
		}

		public void setData(int position) {

			// Both branches set the colour on every row because recycled views keep whatever
			// colour they had before: even positions get text_gray3, odd ones text_gray4.
			if (position % 2 == 0) {
				for (int i = 0; i < tv.length; i++) {
					tv[i].setBackgroundColor(mContext.getResources().getColor(
							R.color.text_gray3));
				}
			} else {
				for (int i = 0; i < tv.length; i++) {
					tv[i].setBackgroundColor(mContext.getResources().getColor(
							R.color.text_gray4));
				}
			}

			final Pathography p = mList.get(position);
			// substring(5) drops the first five characters of the date and throws if the string is
			// shorter than that.
			tv[0].setText(p.getDate().substring(5));
			tv[1].setText("第 " + p.getDays() + " 天");
			tv[2].setText(p.getPenti());

			final String tengtong = p.getAche();
			// "2" takes priority over everything else, then "3". Only when neither appears do "0"
			// and "1" add their labels, so "01" shows both headache and sore throat, and a string
			// with none of these digits leaves the cell empty.
			if (tengtong.contains("2")) {
				tv[3].setText("全身");
			} else if (tengtong.contains("3")) {
				tv[3].setText("无疼痛");
			} else {
				// The cell is cleared before appending, otherwise text from a recycled row would
				// stay in front of the new labels.
				tv[3].setText("");
				if (tengtong.contains("0"))
					tv[3].append("头痛");
				if (tengtong.contains("1"))
					tv[3].append("喉痛");
			}
			tv[4].setText(p.getTiwen());
		}
	}
}
