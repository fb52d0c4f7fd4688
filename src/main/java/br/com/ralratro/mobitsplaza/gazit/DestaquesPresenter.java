/*
 * Fills the highlights screen from a map of sections. setData stores the map, and renderSections
 * shows the matching block for each known key, then showExtras reveals the parking and social
 * media blocks. Single items (event, news, promotion) get a Picasso-loaded image, an optional
 * title and description and, for events, a date line, plus click listeners that call back into
 * DestaquesActivity. Film and coupon lists become ViewPagers of fragments through the shared
 * setupPager, which pads the pager so neighbouring pages show and highlights the selected page.
 * The constructor must run first because it sets the layout that every view lookup depends on.
 */
package br.com.ralratro.mobitsplaza.gazit;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.componente.ProportionalImageView;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.gazit.adapter.ListPagerAdapter;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Movie2;
import br.com.ralratro.mobitsplaza.model.News;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DestaquesPresenter {

    /**
     * Owning screen, used for view lookups, resources, the fragment manager and every navigation
     * callback.
     */
    private DestaquesActivity activity;
    /**
     * Section map from setData. It stays null until then, so renderSections must not run before
     * setData.
     */
    private Map<String, Object> data;

    DestaquesPresenter(DestaquesActivity activity) {
        // The layout is set here, before any findViewById, because every show method looks up
        // views inside R.layout.destaques.
        activity.setContentView(R.layout.destaques);
        this.activity = activity;
    }

    private void renderSections() {
        // Each key shows one block. Keys not in the switch are ignored, and absent keys leave
        // their block as the layout defines it. Values are cast unchecked, so a key mapped to the
        // wrong type fails with ClassCastException at its show call.
        for (String key : data.keySet()) {
            switch (key) {
                case "filmes":
                    showFilmes((ArrayList<Movie2>) data.get(key));
                    break;
                case "promo":
                    showPromocao((Promotion2) data.get(key));
                    break;
                case "evento":
                    showEvento((Evento) data.get(key));
                    break;
                case "noticia":
                    showNoticia((News) data.get(key));
                    break;
                case "cupons":
                    showCupons((ArrayList<Offer>) data.get(key));
                    break;
            }
        }
        // Runs once after all sections, whatever the map held, even when it is empty.
        showExtras();
    }

    /**
     * The raw Map is kept as it is and rendered immediately on the calling thread, which must be
     * the UI thread since views are changed.
     */
    void setData(Map data) {
        this.data = data;
        renderSections();
    }

    public void showExtras() {
        // The parking block appears only when payment is configured as available, while the social
        // media block is always made visible.
        if (!isPagamentoIndisponivel()) {
            activity.findViewById(R.id.estacionamento).setVisibility(View.VISIBLE);
        }
        activity.findViewById(R.id.midias_sociais).setVisibility(View.VISIBLE);
    }

    private void showEvento(final Evento evento) {
        final View destaque = activity.findViewById(R.id.evento);
        destaque.setVisibility(View.VISIBLE);
        setCabecalho(destaque, R.string.destaque_cabecalho_evento);
        // Event images are paths appended to HttpTask's base URL. fit() sizes the image to the
        // view, centerInside keeps the whole image within it, and the placeholder replaces a
        // failed load. The empty callback ignores both outcomes.
        RequestCreator request = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + evento.getImage()));
        request.fit();
        request.centerInside();
        request.error(R.drawable.placeholder_destaque_evento);
        request.into((ProportionalImageView) destaque.findViewById(R.id.imagem_destaque), new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });

        // Text fields are filled only when non-empty. Otherwise the title or description view
        // keeps its layout visibility.
        if (evento.getDescription() != null && !evento.getDescription().isEmpty()) {
            setDescricao(destaque, evento.getDescription());
        }

        if (evento.getName() != null && !evento.getName().isEmpty()) {
            setEventoTitulo(destaque, evento);
        }

        // When the event has no end date, buildEventoDate throws and the exception is swallowed,
        // so the pre-title view stays as the layout defines it.
        try {
            setPreTitulo(destaque, buildEventoDate(evento));
        } catch (Exception e) {
        }

        // The info area, the image and, through setEventoTitulo, the title all open the same
        // event. ver_todos opens the full event list.
        destaque.findViewById(R.id.destaque_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEventItem(evento);
            }
        });

        destaque.findViewById(R.id.imagem_destaque).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEventItem(evento);
            }
        });

        destaque.findViewById(R.id.ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEvents();
            }
        });
    }

    private void showFilmes(ArrayList<Movie2> filmes) {
        View destaque = activity.findViewById(R.id.filmes);
        destaque.setVisibility(View.VISIBLE);
        setCabecalho(destaque, R.string.destaque_cabecalho_filmes);
        // Same header and ver_todos pattern as the single-item blocks, but the films go through a
        // pager instead of one image.
        setupFilmesPager(filmes, (ViewPager) destaque.findViewById(R.id.viewpager_filme));

        destaque.findViewById(R.id.ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openMovies();
            }
        });
    }

    private void setPreTitulo(View parent, String preTitulo) {
        TextViewCustomFont tv = (TextViewCustomFont) parent.findViewById(R.id.pre_titulo);
        tv.setVisibility(View.VISIBLE);
        tv.setText(preTitulo);
        // The date line is limited to one line, titles to two and descriptions to three.
        tv.setMaxLines(1);
    }

    /**
     * Throws when the date is null or empty. Otherwise returns the formatted date, prefixed by the
     * formatted start date and the R.string.a text when that value is non-empty.
     */
    private String buildEventoDate(Evento evento) throws Exception {
        // Example: with both start and end set, the result is toDayMonth(start), the R.string.a
        // text and toDayMonth(end), joined by spaces. With only end set, the result is
        // toDayMonth(end) alone. A start date without an end date throws.
        if (evento.getEndDate() != null && !evento.getEndDate().isEmpty()) {

            String inicio = DateFormatter.toDayMonth(evento.getEndDate());
            if (evento.getStartDate() != null && !evento.getStartDate().isEmpty()) {
                return DateFormatter.toDayMonth(evento.getStartDate()) + " " + activity.getString(R.string.a) + " " + inicio;
            } else {
                return inicio;
            }
        } else {
            throw new Exception("Sem nenhuma data de para o evento.");
        }
    }

    private void setupFilmesPager(ArrayList<Movie2> filmes, ViewPager filmePager) {
        List<Fragment> fragments = new ArrayList<>();
        for (Movie2 filme : filmes) {
            Fragment fragment = new DestaqueFilmeFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("filme", filme);
            // indexOf uses equals and returns the first match, so an element equal to an earlier
            // one reports the earlier position. With three or more films the second is flagged
            // destacado, otherwise the first, which matches the page setInitialPage opens.
            if (filmes.indexOf(filme) == getCenterIndex(filmes)) {
                bundle.putBoolean("destacado", true);
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        setupPager(filmes, filmePager, fragments);
    }

    private void showNoticia(final News noticia) {
        final View destaque = activity.findViewById(R.id.noticia);
        destaque.setVisibility(View.VISIBLE);
        setCabecalho(destaque, R.string.ultima_noticia);
        RequestCreator request = Picasso.get().load(Uri
                .parse(noticia.getImageUrl()));
        request.fit();
        request.centerInside();
        request.error(R.drawable.placeholder_destaque_noticia);
        request.into((ProportionalImageView) destaque.findViewById(R.id.imagem_destaque), new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
        if (noticia.getDescription() != null && !noticia.getDescription().isEmpty()) {
            setDescricao(destaque, noticia.getDescription());
        }

        if (noticia.getTitle() != null && !noticia.getTitle().isEmpty()) {
            setNoticiaTitulo(destaque, noticia);
        }

        destaque.findViewById(R.id.destaque_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openNewsItem(noticia);
            }
        });

        // The ver_todos text is replaced with R.string.ver_todas_destaque, unlike in the event,
        // film and coupon blocks, which keep the layout text.
        TextView verTodas = (TextViewCustomFont) destaque.findViewById(R.id.ver_todos);
        verTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openNewsList();
            }
        });
        verTodas.setText(activity.getString(R.string.ver_todas_destaque));

        destaque.findViewById(R.id.imagem_destaque).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openNewsItem(noticia);
            }
        });
    }

    private void showPromocao(final Promotion2 promocao) {
        final View destaque = activity.findViewById(R.id.promocao);
        destaque.setVisibility(View.VISIBLE);
        setCabecalho(destaque, R.string.destaque_cabecalho_promocao);
        // Same base-URL loading as events, with the promotion placeholder shown on failure.
        RequestCreator request = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + promocao.getImage()));
        request.fit();
        request.centerInside();
        request.error(R.drawable.placeholder_destaque_promocao);
        request.into((ProportionalImageView) destaque.findViewById(R.id.imagem_destaque), new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
        if (promocao.getDescription() != null && !promocao.getDescription().isEmpty()) {
            setDescricao(destaque, promocao.getDescription());
        }

        if (promocao.getName() != null && !promocao.getName().isEmpty()) {
            setPromocaoTitulo(destaque, promocao);
        }

        destaque.findViewById(R.id.destaque_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openPromotionItem(promocao);
            }
        });

        TextView verTodas = (TextViewCustomFont) destaque.findViewById(R.id.ver_todos);
        verTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openPromotions();
            }
        });
        verTodas.setText(activity.getString(R.string.ver_todas_destaque));

        destaque.findViewById(R.id.imagem_destaque).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openPromotionItem(promocao);
            }
        });
    }

    private void showCupons(ArrayList<Offer> cupons) {
        View destaque = activity.findViewById(R.id.cupons);
        destaque.setVisibility(View.VISIBLE);
        setCabecalho(destaque, R.string.destaque_cabecalho_cupons);
        setupCuponsPager(cupons, (ViewPager) destaque.findViewById(R.id.viewpager_cupom));
        destaque.findViewById(R.id.ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openCoupons();
            }
        });
    }

    /**
     * Sets only the header text. The caller makes the block visible.
     */
    private void setCabecalho(View parent, int stringId) {
        TextViewCustomFont tv = (TextViewCustomFont) parent.findViewById(R.id.cabecalho);
        tv.setText(stringId);
    }

    private void setEventoTitulo(View parent, final Evento evento) {
        TextViewCustomFont tv = (TextViewCustomFont) parent.findViewById(R.id.titulo);
        tv.setVisibility(View.VISIBLE);
        tv.setText(evento.getName());
        tv.setMaxLines(2);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEventItem(evento);
            }
        });
    }

    private void setNoticiaTitulo(View parent, final News noticia) {
        TextViewCustomFont tv = (TextViewCustomFont) parent.findViewById(R.id.titulo);
        tv.setVisibility(View.VISIBLE);
        tv.setText(noticia.getTitle());
        tv.setMaxLines(2);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openNewsItem(noticia);
            }
        });
    }

    private void setPromocaoTitulo(View parent, final Promotion2 promocao) {
        TextViewCustomFont tv = (TextViewCustomFont) parent.findViewById(R.id.titulo);
        tv.setVisibility(View.VISIBLE);
        tv.setText(promocao.getName());
        tv.setMaxLines(2);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openPromotionItem(promocao);
            }
        });
    }

    private void setDescricao(View parent, String descricao) {
        TextViewCustomFont tv = (TextViewCustomFont) parent.findViewById(R.id.descricao);
        tv.setVisibility(View.VISIBLE);
        tv.setText(descricao);
        tv.setMaxLines(3);
    }

    private void setupCuponsPager(ArrayList<Offer> cupons, ViewPager cupomPager) {
        List<Fragment> fragments = new ArrayList<>();
        for (Offer cupom : cupons) {
            Fragment fragment = new DestaqueCupomFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("cupom", cupom);
            // Coupon pages follow the film rule: index 1 is flagged when there are more than two
            // coupons, index 0 otherwise.
            if (cupons.indexOf(cupom) == getCenterIndex(cupons)) {
                bundle.putBoolean("destacado", true);
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        setupPager(cupons, cupomPager, fragments);
    }

    private void setupPager(List<?> source, final ViewPager pager, final List<Fragment> fragments) {
        // Both the film and coupon pagers use the activity's support fragment manager.
        ListPagerAdapter listPagerAdapter = new ListPagerAdapter(activity.getSupportFragmentManager(), 1, fragments);
        pager.setAdapter(listPagerAdapter);
        // Padding of a quarter of the screen width on each side, together with clipToPadding
        // false, lets neighbouring pages show at the edges. Example: a 1080 px wide display gives
        // 270 px on each side.
        pager.setClipToPadding(false);
        // Keeps every page attached, so pages are not destroyed when they move off screen.
        pager.setOffscreenPageLimit(fragments.size());
        int paddingSize = getColumnWidth(4);
        pager.setPadding(paddingSize, 0, paddingSize, 0);
        // The initial page matches the fragment flagged destacado by getCenterIndex, so the first
        // highlight agrees with the visible page before any swipe.
        setInitialPage(source, pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only selection changes trigger highlighting. The initial highlight comes from
                // the destacado argument.
                highlightPage(position, fragments);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setInitialPage(List<?> source, ViewPager pager) {
        int page = 0;
        // More than two items opens on the second page, otherwise on the first. An empty list also
        // requests page 0.
        if (source.size() > 2)
            page = 1;
        pager.setCurrentItem(page);
    }

    private int getCenterIndex(List<?> list) {
        int selectPosition = 0;
        // Same rule as setInitialPage: a size of 3 or more gives 1, and sizes 0 to 2 give 0.
        if (list.size() > 2) {
            selectPosition = 1;
        }
        return selectPosition;
    }

    private void highlightPage(int position, List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // Every fragment must implement Highlightable or the cast throws. Only the fragment at
            // position is set true, and all others are set false.
            if (fragments.indexOf(fragment) == position) {
                ((Highlightable) fragment).setHighlighted(true);
            } else {
                ((Highlightable) fragment).setHighlighted(false);
            }
        }
    }

    /**
     * Divides the display width by divisor as floats and rounds the result. Example: 1082 / 4 =
     * 270.5, which rounds to 271. A non-positive divisor returns 0.
     */
    private int getColumnWidth(float divisor) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        if (divisor > 0) {
            return Math.round(width / divisor);
        } else {
            return 0;
        }
    }

    /**
     * Implemented by pager page fragments so that highlightPage can mark the selected page.
     */
    public interface Highlightable {

        void setHighlighted(boolean destacado);
    }

    // True when the manifest's PAGAMENTO_DISPONIVEL value equals the "no payment" setting.
    private boolean isPagamentoIndisponivel() {
        // The sem_pagamento value also serves as the default, so a manifest without
        // PAGAMENTO_DISPONIVEL counts as payment unavailable and hides the parking block.
        int pagamentoDisponivel = activity.getResources().getInteger(br.com.ralratro.mobitsplaza.R.integer.sem_pagamento);
        ApplicationInfo ai = null;
        try {
            ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai.metaData.getInt("PAGAMENTO_DISPONIVEL", pagamentoDisponivel) == pagamentoDisponivel;
    }

}
