/*
 * Lists parking payments, one row per ParkingTicket showing its formatted registration date and
 * the amount paid. Rows are reused through a holder kept in the view tag, and setSelectedPosition
 * highlights one of them by redrawing the list.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.text.ParseException;
import java.util.List;

public class PaymentStatementAdapter extends BaseListAdapter {
	protected List<ParkingTicket> items;
	protected LayoutInflater inflater;
	protected int selectedPosition;

	public PaymentStatementAdapter(Context context, List<ParkingTicket> items) {
		super(context);
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -1 matches no row, so nothing starts highlighted.
		selectedPosition = -1;
	}
	
	/**
	 * notifyDataSetChanged redraws the rows so the highlight moves; -1 clears it.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final PaymentViewHolder holder;
		// Views with no holder tag are inflated again rather than cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.extrato_linkc_celula,
					null);
			holder = new PaymentViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PaymentViewHolder) convertView.getTag();
		}

		ParkingTicket payment = (ParkingTicket) getItem(position);
		// If the registration date cannot be parsed, the error is logged and the row is still
		// bound, with the date view left empty.
		try {
			holder.paymentDate.setText(DateFormatter.formatDateTime(payment
					.getRegistrationDateTime()));
		} catch (ParseException e) {
			Log.e(PaymentStatementAdapter.class.getSimpleName(),
					"getView: ", e);
			holder.paymentDate.setText("");
		}

		// The amount arrives as text and is parsed before formatting: "7.5" becomes 7.5 and is
		// shown as "R$ 7.50" in a locale with dot decimals. parseDouble needs a dot separator, so
		// text such as "7,5" throws NumberFormatException out of getView.
		holder.tariff.setText("R$ " + String.format("%.02f", Double.parseDouble(payment.getAmountPaid())));

		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyTransparentBackground(convertView);
		}

		return convertView;
	}

	protected class PaymentViewHolder {
		public TextView paymentDate;
		public TextView tariff;

		public PaymentViewHolder(View view) {
			paymentDate = (TextView) view
					.findViewById(R.id.extrato_lista_celula_data_pagamento);
			tariff = (TextView) view
					.findViewById(R.id.extrato_lista_celula_tarifa);
		}
	}
}
