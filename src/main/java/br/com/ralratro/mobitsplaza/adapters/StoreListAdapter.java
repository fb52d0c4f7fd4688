/*
 * Fills a sectioned list of establishments, where each ItemGroup gives a header row with its
 * title. Each item gives a child cell with its name, a framed thumbnail and a row of tag icons.
 * After loading the image, the child bind hides the tag row when the store has no showcase,
 * promotion, coupon or active partner. Otherwise it toggles the showcase and promotion icons
 * inside that row. The partner and coupon icons are toggled separately, and only when their views
 * exist in the inflated layout. selectedStore, compared with equals on each bind, picks the
 * highlighted cell.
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
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.ItemGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoreListAdapter extends BaseSectionAdapter {
    
    /**
     * Caches a cell's views so a recycled cell is rebound without new lookups; the last two are
     * found by identifier name.
     */
    protected class StoreViewHolder {
        TextView name;
        View tags;
        public ImageView vitrineImage;
        public ImageView promoImage;
        public ImageView thumb;
        public ImageView background;
        public ImageView onyoImage;
        public ImageView couponImage;

        /**
         * Holder da View da listagem de lojas
         * 
         * @param view A View inflada da célula
         */
        protected StoreViewHolder(View view) {
            this.name = (TextView) view.findViewById(android.R.id.text1);
            this.tags = view.findViewById(R.id.lista_lojas_tags);
            this.vitrineImage = (ImageView) view.findViewById(R.id.lista_lojas_img_vitrine);
            this.promoImage = (ImageView) view.findViewById(R.id.lista_lojas_img_promocao);
            this.thumb = (ImageView) view.findViewById(R.id.lista_lojas_img_thumb);
            this.background = (ImageView) view.findViewById(R.id.lista_lojas_bkg_thumb);

            // context is the enclosing adapter's field. getIdentifier returns 0 for an undefined
            // name, and then onyoImage stays null, which getChildView checks.
            int onyoResId = context.getResources().getIdentifier("lista_lojas_img_onyo", "id", context.getPackageName());
            if (onyoResId > 0) {
                this.onyoImage = (ImageView) view.findViewById(onyoResId);
            }
            this.couponImage = (ImageView) view.findViewById(context.getResources().getIdentifier("lista_lojas_img_cupom", "id", context.getPackageName()));
        }
    }

    protected LayoutInflater inflater;
    protected List<ItemGroup> sections;
    /**
     * null means no highlight; matching uses equals rather than a position.
     */
    protected Establishment selectedStore;

    /**
     * Adapter para as listagens de lojas
     *
     * @param context O contexto
     * @param sections As seções a serem exibidas
     */
    public StoreListAdapter(Context context, List<ItemGroup> sections) {
        super(context);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sections = sections;
        this.selectedStore = null;
    }
    
    @Override
    protected int getGroupCount() {
        return this.sections.size();
    }

    @Override
    protected int getChildrenCount(int groupPosition) {
        return this.sections.get(groupPosition).getItems().size();
    }

    @Override
    protected Object getChild(int groupPosition, int childPosition) {
        return this.sections.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    protected long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, so ids do not tell stores apart.
        return 0;
    }

    @Override
    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Both the recycled view and the root of lista_secao must be TextViews, or the casts throw
        // ClassCastException.
        TextView view = (TextView)convertView;
        if (view == null) {
            view = (TextView)this.inflater.inflate(R.layout.lista_secao, null);
        }

        view.setText(this.sections.get(groupPosition).getTitle());
        
        return view;
    }

    @Override
    protected View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        StoreViewHolder viewHolder;
        View view;
        
        if ((convertView == null) || (convertView.getTag() == null)) {
            view = this.inflater.inflate(R.layout.lista_lojas_celula, null);
            viewHolder = new StoreViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (StoreViewHolder)view.getTag();
        }
                
        // Same lookup as getChild; positions out of range make the list get throw.
        Establishment store = this.sections.get(groupPosition).getItems().get(childPosition);
        viewHolder.name.setText(store.getName());
        
        this.loadStoreImage(viewHolder, store);
        
        ImageView vitrineV = new ImageView(context);
        vitrineV.setImageResource(R.drawable.tem_promocao);

        // Example: a store with no showcase, no promotion, no coupon and an inactive partner hides
        // the whole tag row. The same store with a coupon keeps the row visible, and inside this
        // branch only the showcase and promotion icons are toggled.
        if (!store.isShowcase() && !store.isPromo() && !store.hasCoupon() &&
                (store.getPartner() == null || (store.getPartner() != null && !store.getPartner().isActive()))) {
            viewHolder.tags.setVisibility(View.GONE);
        } else {
            viewHolder.tags.setVisibility(View.VISIBLE);

            if (store.isShowcase()) {
                viewHolder.vitrineImage.setVisibility(View.VISIBLE);
                // Reads the same store again: isFood selects tem_cardapio as the background,
                // otherwise tem_vitrine.
                if (this.sections.get(groupPosition).getItems().get(childPosition).isFood()) {
                    viewHolder.vitrineImage.setBackgroundResource(R.drawable.tem_cardapio);
                } else {
                    viewHolder.vitrineImage.setBackgroundResource(R.drawable.tem_vitrine);
                }
            } else {
                viewHolder.vitrineImage.setVisibility(View.GONE);
            }

            if (store.isPromo()) {
                viewHolder.promoImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.promoImage.setVisibility(View.GONE);
            }
        }

        // Toggled outside the tag-row decision: visible only when the partner is non-null and
        // active, and skipped when the layout has no such view.
        if (viewHolder.onyoImage != null) {
            if (store.getPartner() != null && store.getPartner().isActive()) {
                viewHolder.onyoImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.onyoImage.setVisibility(View.GONE);
            }
        }

        if (viewHolder.couponImage != null) {
            // Needs both the store's coupon and the application-wide isCouponEnabled switch;
            // either one false hides the icon.
            if (store.hasCoupon() && RalratroPlazaApplication.isCouponEnabled()) {
                viewHolder.couponImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.couponImage.setVisibility(View.GONE);
            }
        }

        // Both branches run so a reused cell that was highlighted is reset.
        if (this.selectedStore != null && this.selectedStore.equals(store)) {
            this.applySelectedBackground(view);
        } else {
            this.applyTransparentBackground(view);
        }
        
        return view;
    }
    
    /**
     * The frame drawable follows isFood, and the thumbnail backdrop starts transparent so a reused
     * cell drops the previous colour. The image path goes after HttpTask's base URL. On success
     * the callback sets fundo_imagem, resolved with the context's theme, and on error it keeps the
     * backdrop transparent.
     */
    protected void loadStoreImage(final StoreViewHolder holder, Establishment store) {
        holder.thumb.setBackgroundResource(android.R.color.transparent);
        if (store.isFood()) {
            holder.background.setImageResource(R.drawable.moldura_foto_alimentacao);
        } else {
            holder.background.setImageResource(R.drawable.moldura_foto_loja);
        }
        
        Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + store.getImage()))
                .into(holder.thumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.thumb.setBackgroundColor(context.getResources().getColor(R.color.fundo_imagem, context.getTheme()));
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.thumb.setBackgroundResource(android.R.color.transparent);
                    }
                });
    }
}
