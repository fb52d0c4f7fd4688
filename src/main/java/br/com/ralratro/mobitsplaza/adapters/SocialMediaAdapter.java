/*
 * Shows a fixed list of MidiaSocial entries, each as an icon and a title. getView inflates or
 * reuses a tagged cell, then copies the entry's icon resource and title into it.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity.MidiaSocial;

import java.util.ArrayList;

public class SocialMediaAdapter extends BaseListAdapter {
    /**
     * The caller's list, read directly by getCount and getItem.
     */
    private ArrayList<MidiaSocial> items;
    private LayoutInflater inflater;

    public SocialMediaAdapter(Context context, ArrayList<MidiaSocial> items) {

	super(context);
	this.items = items;
	this.inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Object getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	SocialMediaViewHolder holder;
	// A view without a holder tag is inflated again instead of being cast.
	if (convertView == null || convertView.getTag() == null) {
	    convertView = inflater
		    .inflate(R.layout.lista_midias_sociais_celula, null);
	    holder = new SocialMediaViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (SocialMediaViewHolder) convertView.getTag();
	}

	// getItem returns Object, so the entry is cast back here.
	MidiaSocial midiaSocial = (MidiaSocial) getItem(position);

	// icone is used as a drawable resource id, titulo as the displayed text.
	holder.photo.setImageResource(midiaSocial.icone);
	holder.name.setText(midiaSocial.titulo);

	return convertView;
    }

    /**
     * Caches the icon and name views once per inflated cell.
     */
    private class SocialMediaViewHolder {
	ImageView photo;
	TextView name;

	public SocialMediaViewHolder(View view) {
	    photo = (ImageView) view.findViewById(R.id.social_lista_foto);
	    name = (TextView) view.findViewById(R.id.social_lista_nome);
	}
    }
}
