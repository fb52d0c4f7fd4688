/*
 * Shows PlanFilter entries as rows, each with a checkbox and a label, reusing a recycled row when
 * its tag holds a holder. Each bind sets the checkbox from isActive and takes the label text and
 * left icon from the filter's feature. It then stores the filter in the checkbox tag, so code that
 * receives the checkbox can read the filter back from it.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.PlanFilter;

import java.util.List;

public class FilterListAdapter extends BaseListAdapter {
    
    private class FilterViewHolder {
        
        private CheckBox checkBox;
        private TextView label;
        
        FilterViewHolder(View view) {
            this.checkBox = (CheckBox)view.findViewById(R.id.filtro_planta_check);
            this.label = (TextView)view.findViewById(R.id.filtro_planta_texto);
        }
    }
    
    private LayoutInflater inflater;
    protected List<PlanFilter> filters;
    
    public FilterListAdapter(Context context, List<PlanFilter> filters) {
        super(context);
        
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filters = filters;
    }
    
    @Override
    public int getCount() {
        return this.filters.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish filters.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder viewHolder;
        View view;
        
        if ((convertView == null) || (convertView.getTag() == null)) {
            view = this.inflater.inflate(R.layout.lista_filtro_celula, null);
            viewHolder = new FilterViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (FilterViewHolder)view.getTag();
        }
        
        PlanFilter filter = this.getItem(position);

        // Set on every bind so a recycled row shows this filter's state, not the one it showed
        // before.
        viewHolder.checkBox.setChecked(filter.isActive());
        // Label text and icon come from the feature; they are cleared when the filter has none.
        if (filter.getFeature() != null) {
            viewHolder.label.setText(filter.getFeature().getLabelResId());
            // Both values are resource ids from the feature: the icon goes on the left, and the
            // zeros leave the other three sides without a drawable.
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(filter.getFeature().getFilterResId(), 0, 0, 0);
        } else {
            viewHolder.label.setText("");
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The tag is replaced on each bind, so on a reused row it always refers to the filter
        // currently shown.
        viewHolder.checkBox.setTag(filter);

        return view;
    }
    
    @Override
    public PlanFilter getItem(int position) {
        return this.filters.get(position);
    }
}
