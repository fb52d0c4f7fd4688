/*
 * Binds a list of Evento objects to cells inflated from one row layout, reusing a recycled cell
 * when its tag holds a view holder. Each getView call fills the name and description and reformats
 * the end date. Unless the start day is "?", it also reformats the start date, using DateFormatter
 * and a pattern read from a string resource. It then starts an asynchronous Picasso image load and
 * picks the selected or transparent background. selectedPosition is the only state shared between
 * binds, and setSelectedPosition changes it and asks the list to redraw.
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
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.List;

public class EventListAdapter extends BaseListAdapter {

    /**
     * Caches the child views of one cell so a recycled cell is rebound without new findViewById
     * lookups.
     */
    protected class EventViewHolder {
        public EventViewHolder(View v) {
            this.connector = (TextView)v.findViewById(R.id.evento_lista_conector);
            this.startDate = (TextView)v.findViewById(R.id.evento_lista_data_inicio);
            this.endDate = (TextView)v.findViewById(R.id.evento_lista_data_fim);
            this.name = (TextView)v.findViewById(R.id.evento_lista_nome);
            this.description = (TextView)v.findViewById(R.id.evento_lista_descricao);
            
            // The image view only exists in some layouts
            int imageId = v.getResources().getIdentifier("evento_imagem", "id", v.getContext().getPackageName());
            // getIdentifier returns 0 when no id with that name is defined, so image stays null,
            // and loadImage checks for that before loading.
            if (imageId > 0) {
                this.image = (ImageView)v.findViewById(imageId);
            }
        }
        
        public ImageView image;
        
        protected TextView connector;
        protected TextView startDate;
        protected TextView endDate;
        protected TextView name;
        protected TextView description;
    }
    
    private List<Evento> events;
    protected LayoutInflater inflater;
    /**
     * -1 matches no position passed to getView, so no row is highlighted until setSelectedPosition
     * is called.
     */
    protected int selectedPosition;
    
    public EventListAdapter(Context context, List<Evento> events) {
        super(context);
        this.events = events;
        
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = -1;
    }
    
    /**
     * The value is compared with getView's position, so it is an index into the events list.
     * notifyDataSetChanged makes visible cells rebind and pick up the new highlight.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return this.events.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder viewHolder;
        View view;
        
        // A recycled view without a tag was not set up here, so a fresh cell is inflated rather
        // than casting a null holder.
        if ((convertView == null) || (convertView.getTag() == null)) {
            view = this.inflater.inflate(R.layout.lista_eventos_celula, null);
            viewHolder = new EventViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (EventViewHolder)view.getTag();
        }
        
        Evento evento = this.getItem(position);

        viewHolder.name.setText(evento.getName());
        viewHolder.description.setText(evento.getDescription());
        viewHolder.description.setMaxLines(3);
        
        // reformatDate may throw ParseException. The catch blanks both dates and hides the
        // connector and start date, so a recycled cell never keeps the dates of the event it
        // showed before.
        try {
            String dateFormat = this.context.getString(R.string.formato_data_evento);
            viewHolder.endDate.setText(DateFormatter.reformatDate(evento.getEndDate(), dateFormat));
            
            // A "?" connector hides the connector and the start date
            if (evento.getStartDay().equals("?")) {
                viewHolder.connector.setVisibility(View.GONE);
                viewHolder.startDate.setVisibility(View.GONE);
            } else {
                viewHolder.connector.setVisibility(View.VISIBLE);
                viewHolder.startDate.setVisibility(View.VISIBLE);
                viewHolder.startDate.setText(DateFormatter.reformatDate(evento.getStartDate(), dateFormat));
            }
        } catch (ParseException e) {
            viewHolder.endDate.setText("");
            viewHolder.startDate.setText("");
            viewHolder.connector.setVisibility(View.GONE);
            viewHolder.startDate.setVisibility(View.GONE);
        }

        this.loadImage(viewHolder, evento);
        
        // Both branches run so that a recycled cell that was highlighted loses its highlight when
        // bound to another position.
        if (this.selectedPosition == position) {
            this.applySelectedBackground(view);
        } else {
            this.applyTransparentBackground(view);
        }
        
        return view;
    }
    
    @Override
    public Evento getItem(int position) {
        return this.events.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it is not tied to the event and changes if the list
        // order changes.
        return position;
    }

    /**
     * Does nothing for layouts without the image view. The backdrop is reset to transparent first,
     * so a reused cell shows no image colour until the new load succeeds. The callback then sets
     * the fundo_imagem background, or keeps it transparent on error. The URL is HttpTask's base
     * URL with the event's image path appended.
     */
    protected void loadImage(final EventViewHolder holder, Evento event) {
        if (holder.image != null) {
            holder.image.setBackgroundResource(android.R.color.transparent);
            Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + event.getImage()))
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image.setBackgroundResource(R.color.fundo_imagem);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.image.setBackgroundResource(android.R.color.transparent);
                        }
                    });
        }
    }
}
