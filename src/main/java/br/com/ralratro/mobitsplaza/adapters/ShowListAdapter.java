/*
 * Binds a list of Movie objects as show cells with an image, name, category label, optional run
 * period and synopsis, reusing a recycled cell when its tag holds a holder. Picasso loads the
 * image from HttpTask's base URL plus the image path, with a transparent placeholder. The period
 * line is built only when the layout shows it. It uses the start date and, if they differ, the end
 * date, each formatted by DateFormatter.formatLongDate. selectedPosition chooses the highlighted
 * row, and setSelectedPosition changes it and redraws.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Movie;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ShowListAdapter extends BaseListAdapter  {
    
    protected class ShowViewHolder {
        public ShowViewHolder(View view) {
            this.image = (ImageView)view.findViewById(R.id.espetaculo_lista_imagem);
            this.name = (TextView)view.findViewById(R.id.espetaculo_lista_nome);
            this.genre = (TextView)view.findViewById(R.id.espetaculo_lista_genero_classificacao);
            this.period = (TextView)view.findViewById(R.id.espetaculo_lista_periodo_exibicao);
            this.synopsis = (TextView)view.findViewById(R.id.espetaculo_lista_sinopse);
            // Whether the layout shows the period at all; the view itself is hidden per item
            this.showsPeriod = this.period.getVisibility() == View.VISIBLE;
        }

        public ImageView image;
        public TextView name;
        public TextView genre;
        public TextView period;
        public TextView synopsis;
        /**
         * Captured once when the cell is created, before any bind can hide period, so later binds
         * still follow the layout rather than the previous item.
         */
        public boolean showsPeriod;
    }
    
    protected List<Movie> shows;
    protected LayoutInflater inflater;
    
    /**
     * -1 matches no position, so no row starts highlighted.
     */
    protected int selectedPosition;
    
    public ShowListAdapter(Context context, List<Movie> shows) {
        super(context);
        
        this.shows = shows;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.selectedPosition = -1;
    }
    
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.shows.size();
    }

    @Override
    public Movie getItem(int position) {
        return this.shows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ShowViewHolder viewHolder;

        if ((convertView == null) || (convertView.getTag() == null)) {
            view = this.inflater.inflate(R.layout.lista_espetaculos_celula, null);
            viewHolder = new ShowViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ShowViewHolder)view.getTag();
        }

        Movie show = this.getItem(position);
        
        RequestCreator requestCreator = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + show.getImage()));
        // The placeholder clears a reused cell's old image while the new one loads.
        requestCreator.placeholder(android.R.color.transparent);
        requestCreator.into(viewHolder.image);
        
        viewHolder.name.setText(show.getName());
        viewHolder.genre.setText(show.getCategoryLabel());
        
        if (viewHolder.showsPeriod) {
            // A null start date, or one whose time is 0 or less, counts as unknown and hides the
            // period line.
            if (show.getStartDate() != null && show.getStartDate().getTime() > 0) {
                String periodText = DateFormatter.formatLongDate(this.context, show.getStartDate());
                // The range form needs a non-null end date with time above 0 that differs from the
                // start in milliseconds. Example: start and end at the same instant show one date.
                // Start and end a week apart are passed as the two arguments of
                // periodo_entre_datas.
                if (show.getEndDate() != null && show.getEndDate().getTime() > 0 &&
                        show.getStartDate().getTime() != show.getEndDate().getTime()) {
                    String startDate = periodText;
                    String endDate = DateFormatter.formatLongDate(this.context, show.getEndDate());

                    periodText = this.context.getString(R.string.periodo_entre_datas, startDate, endDate);
                }

                viewHolder.period.setText(periodText);
                // Made visible again because a previous item on this reused cell may have hidden
                // it.
                viewHolder.period.setVisibility(View.VISIBLE);
            }
            else {
                // Hidden only for this item; showsPeriod was fixed at creation, so the next bind
                // on this cell still builds the period.
                viewHolder.period.setVisibility(View.GONE);
            }
        }
        
        viewHolder.synopsis.setText(show.getSynopsis());
        viewHolder.synopsis.setMaxLines(3);
        
        // Both branches run so a reused cell drops an old highlight.
        if (this.selectedPosition == position) {
            this.applySelectedBackground(view);
        } else {
            this.applyTransparentBackground(view);
        }
        
        return view;
    }
}
