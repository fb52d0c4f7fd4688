/*
 * Lists payment receipts, one row per PaymentReceipt showing its payment date and amount paid,
 * with one row that can be highlighted through setSelectedPosition.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.PaymentReceipt;

import java.util.List;

public class ExitStatementAdapter extends BaseListAdapter {
	
	protected List<PaymentReceipt> items;
	protected LayoutInflater inflater;
	protected int selectedPosition;

	public ExitStatementAdapter(Context context, List<PaymentReceipt> items) {
		super(context);
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -1 matches no row, so nothing is highlighted at first.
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
		final ExitViewHolder holder;
		// A view with no holder tag is inflated again rather than cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.extrato_nepos_celula,
					null);
			holder = new ExitViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExitViewHolder) convertView.getTag();
		}

		PaymentReceipt receipt = getItem(position);
		// Date and amount are shown as the receipt returns them, without parsing; the amount only
		// gets the "R$ " prefix.
		holder.exitDate.setText(receipt.getPaymentDate());
		holder.tariff.setText("R$ " + receipt.getAmountPaid());

		if (selectedPosition == position) {
			applySelectedBackground(convertView);
		} else {
			applyTransparentBackground(convertView);
		}

		return convertView;
	}

	public PaymentReceipt getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is simply the row position.
	 */
	public long getItemId(int position) {
		return position;
	}

	protected class ExitViewHolder {
		public TextView exitDate;
		public TextView tariff;

		public ExitViewHolder(View view) {
			exitDate = (TextView) view
					.findViewById(R.id.extrato_lista_celula_data_saida);
			tariff = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
		}
	}
}
