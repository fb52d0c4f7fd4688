/*
 * Binds a list of Movie2 items to cells with a poster, title, synopsis and genre line, reusing a
 * recycled cell when its tag holds a view holder. Picasso loads the poster asynchronously from
 * HttpTask's base URL plus the item's image path, with a transparent placeholder. Synopsis and
 * genre are filled only when the inflated layout has not made them GONE. The genre text goes
 * through bindGenre, which subclasses can override. selectedPosition drives the highlight, and
 * setSelectedPosition changes it and redraws the list.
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
import br.com.ralratro.mobitsplaza.model.Movie2;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MovieListAdapter extends BaseListAdapter {

    protected class MovieViewHolder {
        public MovieViewHolder(View view) {
            this.image = (ImageView)view.findViewById(R.id.filme_lista_imagem);
            this.name = (TextView)view.findViewById(R.id.filme_lista_nome);
            this.synopsis = (TextView)view.findViewById(R.id.filme_lista_sinopse);
            this.genre = (TextView)view.findViewById(R.id.filme_lista_genero_classificacao);
        }

        public ImageView image;
        public TextView name;
        public TextView synopsis;
        public TextView genre;
    }
    
    protected List<Movie2> movies;
    protected LayoutInflater inflater;
    
    /**
     * -1 matches no position, so nothing is highlighted at first.
     */
    protected int selectedPosition;
    
    public MovieListAdapter(Context context, List<Movie2> movies) {
        super(context);
        
        this.movies = movies;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.selectedPosition = -1;
    }
    
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.movies.size();
    }

    @Override
    public Movie2 getItem(int position) {
        return this.movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overridable hook for the genre line. getView calls it only when the genre view is not GONE,
     * and getTitleWithAge receives the adapter's context.
     */
    protected void bindGenre(MovieViewHolder holder, Movie2 movie) {
        holder.genre.setText(movie.getTitleWithAge(this.context));
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MovieViewHolder viewHolder;

        // An untagged recycled view was not built here, so a new cell is inflated instead of
        // casting a null holder.
        if ((convertView == null) || (convertView.getTag() == null)) {
            view = this.inflater.inflate(R.layout.lista_filmes_celula, null);
            viewHolder = new MovieViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MovieViewHolder)view.getTag();
        }
        
        Movie2 movie = this.getItem(position);
        
        RequestCreator requestCreator = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + movie.getImage()));
        // The transparent placeholder replaces a reused cell's old poster while the new one loads.
        requestCreator.placeholder(android.R.color.transparent);
        requestCreator.into(viewHolder.image);
        
        viewHolder.name.setText(movie.getTitle());
        viewHolder.name.setMaxLines(3);
        
        // Visibility comes from the inflated layout and is never changed here, so a layout that
        // hides synopsis or genre skips binding them on every row.
        if (viewHolder.synopsis.getVisibility() != View.GONE) {
            viewHolder.synopsis.setText(movie.getSynopsis());
            viewHolder.synopsis.setMaxLines(3);
        }
        
        if (viewHolder.genre.getVisibility() != View.GONE) {
            this.bindGenre(viewHolder, movie);
        }
        
        // Both branches run so a reused cell that was highlighted is reset when bound to another
        // position.
        if (this.selectedPosition == position) {
            this.applySelectedBackground(view);
        } else {
            this.applyTransparentBackground(view);
        }
        
        return view;
    }
}
