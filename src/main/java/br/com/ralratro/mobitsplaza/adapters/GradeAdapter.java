/*
 * Shows a list of Invoice entries. Each row gets a status line with a top icon, an evaluation
 * date, a type icon and the sent date. Approved invoices show an approval icon and text. Invoices
 * with an evaluation date but no approval show the lowercased rejection reason. Rows with neither
 * keep the status views as the layout ships them. Resources are fetched through the application
 * context rather than the adapter's own.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.Invoice;

import java.util.List;
import java.util.Locale;

public class GradeAdapter extends BaseListAdapter {
    protected LayoutInflater inflater;
    /**
     * The caller's list; getCount and getItem read it directly, so it must not change without a
     * notify call.
     */
    private List<Invoice> items;

    public GradeAdapter(Context context, List<Invoice> items) {
	super(context);
	this.inflater = LayoutInflater.from(context);
	this.items = items;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Invoice getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	// The row position doubles as the id.
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	GradeViewHolder holder;
	// A pending invoice shows the layout's own status views, so its row is always inflated afresh.
	if (convertView == null || convertView.getTag() == null
		|| (!getItem(position).isApproved()
			&& getItem(position).getEvaluationDate() == null)) {
	    // Neither status branch below writes the status or review-date views for a pending
	    // invoice, so only a fresh inflate guarantees they show the layout defaults.
	    convertView = inflater.inflate(R.layout.lista_notas_celula, null);
	    holder = new GradeViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (GradeViewHolder) convertView.getTag();
	}

	Invoice item = getItem(position);

	// Index 1 is the top compound drawable, which the layout must supply. The new icon copies its
	// bounds because setCompoundDrawables draws with the bounds already set on the drawable.
	Rect bounds = holder.status.getCompoundDrawables()[1].getBounds();

	if (item.isApproved()) {
	    Drawable approvedIcon = RalratroPlazaApplication.getContext()
		    .getResources().getDrawable(R.drawable.ico_aprovado);
	    approvedIcon.setBounds(bounds);
	    holder.status.setCompoundDrawables(null, approvedIcon, null, null);

	    holder.status.setText(RalratroPlazaApplication.getContext()
		    .getString(R.string.nota_aprovada));
	    holder.status
		    .setTextColor(RalratroPlazaApplication.getContext()
			    .getResources()
			    .getColor(R.color.nota_aprovada));

	    holder.reviewDate.setText(RalratroPlazaApplication.getContext()
		    .getString(R.string.aprovada_em, item.getEvaluationDate()));
	    holder.reviewDate.setVisibility(View.VISIBLE);
	} else {
	    // A rejection is an unapproved invoice that has an evaluation date. The reason is
	    // lowercased with the device locale, and a null reason would throw.
	    if (item.getEvaluationDate() != null) {
		Drawable rejectedIcon = RalratroPlazaApplication.getContext()
			.getResources().getDrawable(R.drawable.ico_reprovado);
		rejectedIcon.setBounds(bounds);
		holder.status.setCompoundDrawables(null, rejectedIcon, null,
			null);
		holder.status.setText(item.getRejectionReason().toLowerCase(
			Locale.getDefault()));
		holder.status.setTextColor(RalratroPlazaApplication
			.getContext().getResources()
			.getColor(R.color.nota_reprovada));

		holder.reviewDate.setText(RalratroPlazaApplication.getContext()
			.getString(R.string.reprovada_em,
				item.getEvaluationDate()));
		holder.reviewDate.setVisibility(View.VISIBLE);
	    }
	}

	// Invoices carrying an NF-e URL get the QR code icon, all others the camera icon.
	if (item.hasNfeUrl()) {
	    Drawable qrCodeIcon = RalratroPlazaApplication.getContext()
		    .getResources()
		    .getDrawable(R.drawable.ico_fidelidade_qrcode);
	    holder.typeIcon.setImageDrawable(qrCodeIcon);
	} else {
	    Drawable cameraIcon = RalratroPlazaApplication.getContext()
		    .getResources()
		    .getDrawable(R.drawable.ico_fidelidade_camera);
	    holder.typeIcon.setImageDrawable(cameraIcon);
	}

	holder.status.setMaxLines(2);
	holder.sentDate.setText(RalratroPlazaApplication.getContext().getString(
		R.string.enviada_em, item.getSentDate()));

	return convertView;
    }

    class GradeViewHolder {
	ImageView typeIcon;
	TextView status;
	TextView reviewDate;
	TextView sentDate;

	GradeViewHolder(View view) {
	    this.typeIcon = ((ImageView) view
		    .findViewById(R.id.adapter_notas_tipo_fidelidade));
	    this.status = ((TextView) view
		    .findViewById(R.id.adapter_notas_status));
	    this.reviewDate = ((TextView) view
		    .findViewById(R.id.adapter_notas_data_avaliacao));
	    this.sentDate = ((TextView) view
		    .findViewById(R.id.adapter_notas_data_envio));
	}
    }
}
