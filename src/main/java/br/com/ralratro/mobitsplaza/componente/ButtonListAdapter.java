/*
 * Binds a list of either Place or Establishment items to rows that each hold one custom-font
 * button, and tracks one selected row. Which list is used depends on the constructor, and
 * `labelItems == null` is the test for it everywhere. A click moves the highlight to the tapped
 * row, updates selectedIndex and reports the label and position to the two abstract hooks. The row
 * at getSpecialIndex() gets a 10 dp left margin, and every other row gets 0.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Place;

import java.util.ArrayList;

public abstract class ButtonListAdapter extends RecyclerView.Adapter<ButtonListAdapter.ButtonViewHolder> {
    /**
     * Set only by the Place constructor; null when the Establishment constructor is used.
     */
    protected ArrayList<Place> items;
    /**
     * Set only by the Establishment constructor; while it is null, every lookup falls back to
     * items.
     */
    protected ArrayList<Establishment> labelItems;
    private float density;
    private boolean isSelectionDisabled;
    /**
     * The button of the row highlighted last. It is captured on the first bind of the special row
     * or the selected row, and replaced on each click on another row.
     */
    private ButtonCustomFont selectedButton;
    private int selectedIndex = 0;

    protected abstract void onLabelSelected(String label);
    protected abstract void onPositionSelected(int position);

    public ButtonListAdapter(ArrayList<Place> _items, float density, int selectedIndex, boolean _isSelectionDisabled) {
        items = _items;
        this.density = density;
        this.selectedIndex = selectedIndex;
        isSelectionDisabled = _isSelectionDisabled;
    }

    /**
     * This constructor leaves selectedIndex at its default of 0.
     */
    public ButtonListAdapter(ArrayList<Establishment> _items,  float density, boolean _isSelectionDisabled) {
        labelItems = _items;
        this.density = density;
        isSelectionDisabled = _isSelectionDisabled;
    }

    /**
     * Returns the value it has just stored. The flag only decides whether rows get the selected
     * state; clicks still call the hooks.
     */
    protected boolean setSelectionDisabled(boolean _isSelectionDisabled) {
        isSelectionDisabled = _isSelectionDisabled;
        return isSelectionDisabled;
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.radio_button_lista_celula, viewGroup, false);
        return new ButtonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ButtonViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Converts 10 dp to pixels, rounding to nearest: density 2.0 gives 20.5, which truncates
        // to 20; density 1.5 gives 15.
        final int pixels = (int) (10 * density + 0.5f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.label.getLayoutParams();

        // Only the special row gets the margin. The branches differ only in whether they capture
        // selectedButton, which happens on the first bind of the special row or of the selected
        // row while none is held yet.
        if ((position == getSpecialIndex()) && (selectedButton == null)) {
            params.leftMargin = pixels;
            selectedButton = holder.label;
        } else if ((position == selectedIndex) && (position == getSpecialIndex())) {
            params.leftMargin = pixels;
        } else if (position == getSpecialIndex()) {
            params.leftMargin = pixels;
        } else if ((position == selectedIndex) && (selectedButton == null)) {
            selectedButton = holder.label;
            params.leftMargin = 0;
        } else if (position == selectedIndex) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = 0;
        }

        if(labelItems == null) {
            holder.label.setText(items.get(position).getPlaceName().toLowerCase());
        } else {
            holder.label.setText(labelItems.get(position).getName().toLowerCase());
        }
        // A reused row still holds the state of the item it showed before, so the state is set for
        // this item: the "all" entry, or the row last picked while selection is enabled.
        holder.label.setSelected(holder.label.getText().toString().equalsIgnoreCase("todos") || holder.label.getText().toString().equalsIgnoreCase("all")
                || (!isSelectionDisabled && position == selectedIndex && holder.label == selectedButton));
        holder.label.setLayoutParams(params);
        // The listener captures the position and holder as they were at bind time.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a different button the old highlight is cleared and the new one recorded.
                // Both branches then call onLabelSelected with the original-case text, then
                // onPositionSelected.
                if (holder.label != selectedButton) {
                    selectedButton.setSelected(false);
                    selectedButton = holder.label;
                    selectedIndex = position;

                    if (!isSelectionDisabled)
                        holder.label.setSelected(true);

                    if(labelItems == null)
                        onLabelSelected(items.get(position).getPlaceName());
                    else
                        onLabelSelected(labelItems.get(position).getName());

                    onPositionSelected(position);


                } else {
                    if (!isSelectionDisabled)
                        holder.label.setSelected(true);

                    if(labelItems == null)
                        onLabelSelected(items.get(position).getPlaceName());
                    else
                        onLabelSelected(labelItems.get(position).getName());

                    onPositionSelected(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the constructor supplied.
        if(labelItems == null) {
            return items.size();
        }
        else
            return labelItems.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns 0 by default, so the first row gets the margin unless a subclass overrides this.
     */
    protected int getSpecialIndex() { return 0; }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ButtonCustomFont label;

        public ButtonViewHolder(View v) {
            super(v);
            label = (ButtonCustomFont)v.findViewById(R.id.item_button);
        }
    }
}
