package br.com.ralratro.easypromo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.Photo;

import java.util.ArrayList;

/**
 * Rows of the instant-prize results of a promotion: the result title (getTitle) and whether it
 * won a prize (isWinner).
 */
public class VoucherAdapter extends ArrayAdapter<Photo> {

    public VoucherAdapter(Context context, ArrayList<Photo> resultados) {
        super(context, 0, resultados);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ep_voucher_item, parent, false);
        }

        Photo resultado = getItem(position);
        ((TextView) convertView.findViewById(R.id.tituloTextView)).setText(resultado.getTitle());
        ((TextView) convertView.findViewById(R.id.statusTextView))
                .setText(resultado.isWinner() ? R.string.ep_voucher_premiado : R.string.ep_voucher_nao_premiado);

        return convertView;
    }
}
