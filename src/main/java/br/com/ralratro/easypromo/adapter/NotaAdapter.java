package br.com.ralratro.easypromo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.PromoDetail;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of the receipts sent to a promotion. Every receipt is view type 0 (one column), the type
 * NotasActivity opens on a tap; the position indexes the list directly.
 */
public class NotaAdapter extends RecyclerView.Adapter<NotaAdapter.NotaViewHolder> {

    private final Context context;
    private final ArrayList<PromoDetail> notas;

    static class NotaViewHolder extends RecyclerView.ViewHolder {
        ImageView fotoImageView;
        TextView tipoTextView;
        TextView dataTextView;
        TextView statusTextView;

        NotaViewHolder(View itemView) {
            super(itemView);
            fotoImageView = (ImageView) itemView.findViewById(R.id.fotoImageView);
            tipoTextView = (TextView) itemView.findViewById(R.id.tipoTextView);
            dataTextView = (TextView) itemView.findViewById(R.id.dataTextView);
            statusTextView = (TextView) itemView.findViewById(R.id.statusTextView);
        }
    }

    public NotaAdapter(Context context, ArrayList<PromoDetail> notas) {
        this.context = context;
        this.notas = notas;
    }

    @Override
    public NotaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotaViewHolder(LayoutInflater.from(context).inflate(R.layout.ep_nota_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NotaViewHolder holder, int position) {
        PromoDetail nota = notas.get(position);

        // Type 0 is a photo (getReceiptUrl is its URL); type 1 is an NFC-e link.
        if (nota.getType() == 0) {
            holder.fotoImageView.setVisibility(View.VISIBLE);
            holder.tipoTextView.setVisibility(View.GONE);
            Picasso.get().load(nota.getReceiptUrl()).placeholder(android.R.color.background_light).into(holder.fotoImageView);
        } else {
            holder.fotoImageView.setVisibility(View.GONE);
            holder.tipoTextView.setVisibility(View.VISIBLE);
        }

        holder.dataTextView.setText(context.getString(R.string.ep_nota_enviada_em, nota.getSentAt()));
        if (nota.isApproved()) {
            holder.statusTextView.setText(R.string.ep_nota_aprovada);
        } else if (nota.getEvaluatedAt() != null) {
            holder.statusTextView.setText(context.getString(R.string.ep_nota_reprovada, nota.getEvaluatedAt()));
        } else {
            holder.statusTextView.setText(R.string.ep_nota_pendente);
        }
    }

    @Override
    public int getItemCount() {
        return notas.size();
    }
}
