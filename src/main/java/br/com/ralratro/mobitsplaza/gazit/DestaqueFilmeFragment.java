/*
 * Shows one movie poster as a page of the highlights pager, built from the "filme" and "destacado"
 * arguments. As on the coupon page, only the poster belongs to the page layout. The title and info
 * views come from the host activity, and only the highlighted page fills them. setHighlighted
 * switches the page between active and dimmed, and formatMovieInfo builds the info line from
 * category and duration.
 */
package br.com.ralratro.mobitsplaza.gazit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Movie2;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DestaqueFilmeFragment extends Fragment implements DestaquesPresenter.Highlightable {
    private Movie2 movie;
    private TextViewCustomFont titleView, infoView;
    private ImageView poster;

    /**
     * Each call creates a listener that opens the movie screen with the current movie as the
     * "filme" extra.
     */
    View.OnClickListener createClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(getContext(), RalratroPlazaApplication.getAppServices().createActivity(FilmeActivity.class).getClass());
                intent.putExtra("filme", movie);
                startActivity(intent);
            }
        };
        return onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        movie = (Movie2) getArguments().get("filme");
        boolean highlighted = getArguments().getBoolean("destacado");

        View v = inflater.inflate(R.layout.destaque_viewpager_filme_celula, container, false);

        // Taken from the activity, so all pages share these two views.
        titleView = (TextViewCustomFont) getActivity().findViewById(R.id.titulo_do_filme);
        infoView = (TextViewCustomFont) getActivity().findViewById(R.id.info_do_filme);
        poster = (ImageView) v.findViewById(R.id.poster);
        poster.setTag(movie);

        // Must follow the poster lookup, because setHighlighted does nothing while poster is null.
        setHighlighted(highlighted);

        // The poster loads without fit or crop and shows the placeholder on error; an empty path
        // leaves the layout's image.
        if (movie.getImage().length() > 0) {
            Picasso picassoInstance = Picasso.get();
            RequestCreator requestCreator = picassoInstance.load(Uri.parse(HttpTask.getBaseUrl() + movie.getImage()));
            requestCreator.error(R.drawable.placeholder_destaque_poster);
            requestCreator.into(poster);
        }

        return v;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // poster stays null until onCreateView, so earlier calls are ignored.
        if (poster == null) return;

        if (highlighted) {
            titleView.setText(movie.getTitle());
            titleView.setOnClickListener(createClickListener());
            infoView.setText(formatMovieInfo(movie));
            infoView.setOnClickListener(createClickListener());
            poster.setAlpha(1f);
            poster.setEnabled(true);
            poster.setOnClickListener(createClickListener());
            poster.setClickable(true);
        } else {
            // Dimmed pages don't write the shared title and info, so the highlighted page's text
            // stays in place.
            poster.setAlpha(0.2f);
            poster.setEnabled(false);
            poster.setClickable(true);
        }
    }

    /**
     * Category "Drama" with duration 120 gives "Drama - 120 min."; only the category gives
     * "Drama"; only 120 gives "120 min.". A duration of zero or less counts as none, and with
     * neither value the result is an empty string.
     */
    private String formatMovieInfo(Movie2 movie) {
        if (!movie.getCategory().isEmpty() && movie.getDuration() > 0) {
            return String.format("%s - %s min.", movie.getCategory(), movie.getDuration());
        } else if (!movie.getCategory().isEmpty()) {
            return movie.getCategory();
        } else if (movie.getDuration() > 0) {
            return String.format("%s min.", movie.getDuration());
        } else {
            return "";
        }
    }
}
