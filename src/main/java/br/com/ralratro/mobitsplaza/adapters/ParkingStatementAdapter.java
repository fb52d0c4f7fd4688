/*
 * Lists parking tickets, one row per ParkingTicket2 showing its payment date and paid value, and
 * highlights the row at selectedPosition.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket2;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.util.List;

public class ParkingStatementAdapter extends BaseListAdapter {
	protected List<ParkingTicket2> items;
	protected LayoutInflater inflater;
	protected int selectedPosition;

	public ParkingStatementAdapter(Context context, List<ParkingTicket2> items) {
		super(context);
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -1 matches no position, so no row starts highlighted.
		selectedPosition = -1;
	}

	/**
	 * notifyDataSetChanged redraws the rows so the highlight moves to the new index; -1 clears it.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ParkingViewHolder holder;
		
		// Views without a holder tag are inflated again instead of cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.extrato_wps_celula,
					null);
			holder = new ParkingViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ParkingViewHolder) convertView.getTag();
		}

		ParkingTicket2 payment = getItem(position);		
		// The payment date is written in the pattern held in the string resource, so
		// the displayed format can change with the app's resources or locale.
		holder.exitDate.setText(DateFormatter.formatWithPattern(payment.getPaymentDate(), context.getString(R.string.formato_data_estacionamento_extrato)));
		// Formats the value with two decimals in the default locale, so 12.5 becomes "R$ 12.50",
		// or "R$ 12,50" under a locale that uses comma decimals; getPaidValue() must return a
		// number for %f.
		holder.tariff.setText("R$ " + String.format("%.02f", payment.getPaidValue()));

		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyTransparentBackground(convertView);
		}

		return convertView;
	}

	@Override
	public ParkingTicket2 getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the same view ids as the receipt rows, looked up in this adapter's own cell layout.
	 */
	protected class ParkingViewHolder {
		public TextView exitDate;
		public TextView tariff;

		public ParkingViewHolder(View view) {
			exitDate = (TextView) view
					.findViewById(R.id.extrato_lista_celula_data_saida);
			tariff = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
		}
	}
}
