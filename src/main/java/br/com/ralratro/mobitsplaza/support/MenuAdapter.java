/*
 * Adapts a list of TypeKey entries to a spinner, showing each entry's label with an optional left
 * icon. The closed view and the dropdown rows use separate layouts and holder classes. Both keep
 * their holder in the view tag, so recycled views skip findViewById.
 */
package br.com.ralratro.mobitsplaza.support;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context context;
	private List<TypeKey> entries;
	private LayoutInflater inflater;

	public MenuAdapter(Context context, List<TypeKey> entries) {
		this.context = context;
		this.entries = entries;

		// The inflater is looked up once here and reused for every row.
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		DropDownHolder holder;
		// A recycled view that has no tag is inflated again instead of being cast.
		if(convertView == null || convertView.getTag() == null) {
			// Passing parent with attachToRoot false lets the row take its layout params from the
			// dropdown without being added to it.
			convertView = inflater.inflate(R.layout.item_menu_dropdown_celula, parent,
					false);

			holder = new DropDownHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (DropDownHolder) convertView.getTag();
		}

		TypeKey entry = getItem(position);
		holder.label.setText(entry.getLabel());

		// An icon id of 0 means no icon, and the drawable already on the label is left in place.
		if(entry.getIcon() != 0) {
			// The layout must already give text1 a left compound drawable. Its bounds size the new
			// icon, because setCompoundDrawables does not set bounds itself.
			Rect rect = holder.label.getCompoundDrawables()[0].getBounds();
			Drawable drawable = context.getResources().getDrawable(
					entry.getIcon());

			drawable.setBounds(rect);
			holder.label.setCompoundDrawables(drawable, null, null, null);
		}

		return convertView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CellHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_menu_celula, null);

			holder = new CellHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}

		TypeKey entry = getItem(position);
		holder.label.setText(entry.getLabel());

		// The closed cell takes its icon from getActionBarIcon, while the dropdown row takes it
		// from getIcon.
		if (entry.getActionBarIcon() != 0) {
			// The closed cell has the same requirement as the dropdown row: its layout must supply
			// a left drawable whose bounds are copied.
			Rect rect = holder.label.getCompoundDrawables()[0].getBounds();
			Drawable drawable = context.getResources().getDrawable(
					entry.getActionBarIcon());

			drawable.setBounds(rect);
			holder.label.setCompoundDrawables(drawable, null, null, null);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return entries.size() == 0;
	}

	@Override
	public TypeKey getItem(int position) {
		return entries.get(position);
	}

	private class CellHolder {
		TextView label;

		public CellHolder(View v) {
			label = (TextView) v.findViewById(android.R.id.text1);
		}
	}

	private class DropDownHolder {
		TextView label;

		public DropDownHolder(View v) {
			label = (TextView) v.findViewById(android.R.id.text1);
		}
	}
}
