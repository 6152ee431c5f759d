/*
 * Lists Patulin items in a ranking layout, one row per item, showing name, price and picture. Rows
 * are recycled through a ViewHolder stored in the view tag. setData prefixes the price with a yuan
 * sign and loads the picture with Picasso.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.Patulin;
import com.squareup.picasso.Picasso;

public class PatulinAdapter extends CoyotebioAdapter<Patulin> {

	public PatulinAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when nothing is passed in for recycling, and its holder is tagged
		// so later calls can skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_patulin_rank,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(mList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView patulinName;
		TextView patulinPrice;
		ImageView patulinImage;
		
		public ViewHolder(View view) {
			patulinName = (TextView) view.findViewById(R.id.tv_patulin_name);
			patulinPrice = (TextView) view.findViewById(R.id.tv_patulin_price);
			patulinImage = (ImageView) view.findViewById(R.id.iv_patulin_image);
		}

		public void setData(Patulin patulin) {
			patulinName.setText(patulin.getName());
			patulinPrice.setText("￥"+patulin.getPrice());
			// An empty image string loads the failure drawable straight away. Any other value is
			// loaded as a URL, showing bg_loading while it loads and bg_fail if it fails. A null
			// image string would throw on equals.
			if(patulin.getImage().equals("")){
				Picasso.with(mContext).load(R.drawable.bg_fail).into(patulinImage);
			}else{
				Picasso.with(mContext).load(patulin.getImage()).error(R.drawable.bg_fail).placeholder(R.drawable.bg_loading).into(patulinImage);
			}
		}
	}
}
