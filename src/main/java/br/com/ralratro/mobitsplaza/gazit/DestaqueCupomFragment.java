/*
 * Shows one coupon as a page of the highlights pager, built from the "cupom" and "destacado"
 * arguments. The image lives in the page's own layout, but the description and store views are
 * looked up in the host activity. Every page therefore writes to the same two views, and only the
 * highlighted page fills them. setHighlighted is the Highlightable hook that switches a page
 * between active and dimmed, and onCreateView also calls it once with the starting flag.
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

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Offer;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DestaqueCupomFragment extends Fragment implements DestaquesPresenter.Highlightable {
    private Offer coupon;
    private TextViewCustomFont descriptionView, storeView;
    private ImageView imageView;

    /**
     * Each call returns a new listener that opens the coupon screen with the current coupon as the
     * "cupom" extra.
     */
    View.OnClickListener createClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(getContext(), RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class).getClass());
                intent.putExtra("cupom", coupon);
                startActivity(intent);
            }
        };
        return onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold "cupom"; a missing "destacado" reads as false.
        coupon = (Offer) getArguments().get("cupom");
        boolean highlighted = getArguments().getBoolean("destacado");

        View v = inflater.inflate(R.layout.destaque_viewpager_cupom_celula, container, false);

        // Found on the activity, not on v, so these views belong to the host layout and are shared
        // across pages.
        descriptionView = (TextViewCustomFont) getActivity().findViewById(R.id.descricao_do_cupom);
        imageView = (ImageView) v.findViewById(R.id.imagem_do_cupom);
        storeView = (TextViewCustomFont) getActivity().findViewById(R.id.loja_do_cupom);
        imageView.setTag(coupon);

        // Runs after the views are found, because setHighlighted returns early while imageView is
        // null.
        setHighlighted(highlighted);

        // An empty path skips loading. Otherwise the path is appended to the base URL, fit() waits
        // until the view is measured so centerCrop can scale to it, and a failed load shows the
        // placeholder.
        if (coupon.getImage().length() > 0) {
            Picasso picassoInstance = Picasso.get();
            RequestCreator requestCreator = picassoInstance.load(Uri.parse(HttpTask.getBaseUrl() + coupon.getImage()));
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.error(R.drawable.placeholder_destaque_cupom);
            requestCreator.into(imageView);
        }

        return v;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // There are no views before onCreateView, so earlier calls do nothing.
        if (imageView == null) return;

        if (highlighted) {
            descriptionView.setText(coupon.getDescription());
            descriptionView.setOnClickListener(createClickListener());

            // A null store or an empty name hides the label with INVISIBLE, which keeps its space
            // in the layout.
            if (coupon.getStore() != null && !coupon.getStore().getName().isEmpty()) {
                storeView.setVisibility(View.VISIBLE);
                storeView.setText(coupon.getStore().getName());
                storeView.setOnClickListener(createClickListener());
            } else {
                storeView.setVisibility(View.INVISIBLE);
            }

            imageView.setAlpha(1f);
            imageView.setEnabled(true);
            imageView.setOnClickListener(createClickListener());
            imageView.setClickable(true);
        } else {
            // A dimmed page leaves the shared text views alone, so they keep the highlighted
            // page's text; only the image stops taking clicks.
            imageView.setAlpha(0.2f);
            imageView.setEnabled(false);
            imageView.setClickable(false);
        }
    }
}
