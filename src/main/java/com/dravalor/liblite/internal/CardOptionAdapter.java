/*
 * ArrayAdapter that draws CardItem rows. getView fills the base adapter's closed view, and
 * getDropDownView inflates its own row layout. Dropdown rows are either hint rows, drawn
 * underlined with no icon, or card rows with a masked hint, a type icon and a remove button. Taps
 * on that button pass the row's option to the CardSelectListener.
 */
package com.dravalor.liblite.internal;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import java.util.List;

public class CardOptionAdapter extends ArrayAdapter<CardItem> {
	/**
	 * Paint flags of the hint TextView as first inflated, shared by all rows: card rows restore
	 * them, and hint rows add the underline on top.
	 */
	private int paintFlags;
	private CardSelectListener selectionListener;

	public CardOptionAdapter(LibLiteDialog fragment, CardSelectListener listener,
	                         int resource,
	                         int textViewResourceId,
	                         List<CardItem> objects) {
		super(fragment.getActivity(), resource, textViewResourceId, objects);
		this.selectionListener = listener;
	}

	/**
	 * Any type string other than the three checked, including null, gets the generic icon. The
	 * icon is always made visible because hint rows hide it on recycled views.
	 */
	private void setCardIcon(MTMessageBuilder.CardOption option, ImageView imageView) {
		if ("master".equals(option.getCardType())) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.mastercard100);
		} else if ("visa".equals(option.getCardType())) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.visa100);
		} else if ("amex".equals(option.getCardType())) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.american_express100);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.other100);
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Flags are read only from a freshly inflated view, before any row has changed them.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.card_row_dropdown, parent, false);

			TextView textView = convertView.findViewById(R.id.cardHint);

			paintFlags = textView.getPaintFlags();
		}

		final CardItem item = getItem(position);

		final ImageView imageView = convertView.findViewById(R.id.icon);
		final ImageView removeButton = convertView.findViewById(R.id.removeCardButton);


		// Types 1 and 2 are hint-only rows without a card option
		if (item.getType() == 1) {
			TextView textView = convertView.findViewById(R.id.cardHint);
			textView.setText(item.getHint());
			textView.setPaintFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);
			imageView.setVisibility(View.GONE);
			// INVISIBLE, unlike GONE, keeps the button's layout space.
			removeButton.setVisibility(View.INVISIBLE);
		} else if (item.getType() == 2) {
			TextView textView = convertView.findViewById(R.id.cardHint);
			textView.setText(item.getHint());
			textView.setPaintFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);
			imageView.setVisibility(View.GONE);
			removeButton.setVisibility(View.INVISIBLE);
		} else {
			MTMessageBuilder.CardOption option = item.getCardOption();
			TextView textView = convertView.findViewById(R.id.cardHint);
			// Hint 1234 shows as xxx-1234; the base flags clear any underline left by a hint row
			// on a recycled view.
			textView.setText("xxx-" + option.getCardHint());
			textView.setPaintFlags(paintFlags);

			removeButton.setVisibility(View.VISIBLE);
			setCardIcon(option, imageView);

			// A new listener is set on every bind so a recycled button reports its current row's
			// option.
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectionListener.onCardSelected(option);
				}
			});
		}


		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Hint items carry no card option, so they keep whatever the base adapter rendered.
		MTMessageBuilder.CardOption item = getItem(position).getCardOption();

		if (null == item) {
			return view;
		}

		((TextView) view.findViewById(R.id.cardHint)).setText("xxx-" + item.getCardHint());

		ImageView imageView = view.findViewById(R.id.icon);
		setCardIcon(item, imageView);
		return view;
	}
}
