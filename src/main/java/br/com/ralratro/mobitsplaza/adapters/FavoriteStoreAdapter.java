/*
 * Fills a sectioned list of favourite establishments, where each ItemGroup becomes a header row
 * showing its title and each of its items becomes a child cell. A child cell shows the item's
 * name, a thumbnail and a frame drawable. Group and child positions index straight into the
 * sections list and each group's item list. Child cells reuse a recycled view when its tag holds a
 * holder, while header rows reuse any recycled view. selectedStore is compared with equals during
 * each child bind, and setSelectedStore triggers a redraw so the highlight follows it.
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
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.ItemGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteStoreAdapter extends BaseSectionAdapter {
    
    /**
     * Holds the name text and two image views of a child cell; background receives the frame
     * drawable chosen by isFood.
     */
    protected class FavoriteStoreViewHolder {
        public TextView name;
        public ImageView thumb;
        public ImageView background;
        
        public FavoriteStoreViewHolder(View view) {
            this.name = (TextView)view.findViewById(android.R.id.text1);
            this.thumb = (ImageView)view.findViewById(R.id.lista_lojas_img_thumb);
            this.background = (ImageView)view.findViewById(R.id.lista_lojas_bkg_thumb);
        }
    }
    
    protected LayoutInflater inflater;
    protected List<ItemGroup> sections;
    
    /**
     * null means no store is highlighted. Matching uses equals, so the highlight follows
     * Establishment equality rather than a position.
     */
    protected Establishment selectedStore;
    
    public FavoriteStoreAdapter(Context context, List<ItemGroup> sections) {
        super(context);
        
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Both the recycled view and the root of lista_secao must be TextViews, or these casts
        // throw ClassCastException.
        TextView view = (TextView)convertView;
        if (view == null) {
            view = (TextView)this.inflater.inflate(R.layout.lista_secao, null);
        }

        view.setText(this.sections.get(groupPosition).getTitle());
        
        return view;
    }

    @Override
    protected View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        FavoriteStoreViewHolder viewHolder;
        View view;
        
        if ((convertView == null) || (convertView.getTag() == null)) {
            view = this.inflater.inflate(R.layout.lista_favoritos_celula, null);
            viewHolder = new FavoriteStoreViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (FavoriteStoreViewHolder)view.getTag();
        }
                
        // Same lookup as getChild; both positions must be in range or the list get throws.
        Establishment store = this.sections.get(groupPosition).getItems().get(childPosition);
        
        this.loadStoreImage(viewHolder, store);

        viewHolder.name.setText(store.getName());
        
        if (this.selectedStore != null && this.selectedStore.equals(store)) {
            this.applySelectedBackground(view);
        } else {
            this.applyTransparentBackground(view);
        }
        
        return view;
    }
    
    /**
     * The thumbnail backdrop starts transparent so a reused cell does not keep the previous
     * store's colour. Picasso's callback sets the fundo_imagem colour on success and transparent
     * on error. The store's thumb path is appended to HttpTask's base URL.
     */
    protected void loadStoreImage(final FavoriteStoreViewHolder holder, Establishment store) {
        holder.thumb.setBackgroundResource(android.R.color.transparent);
        if (store.isFood()) {
            holder.background.setImageResource(R.drawable.moldura_foto_alimentacao);
        } else {
            holder.background.setImageResource(R.drawable.moldura_foto_loja);
        }
        
        Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + store.getThumb()))
                .into(holder.thumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.thumb.setBackgroundColor(context.getResources().getColor(R.color.fundo_imagem));
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.thumb.setBackgroundResource(android.R.color.transparent);
                    }
                });
    }
    
    /**
     * Only replaces the list; nothing here tells the list to redraw, so the new sections appear
     * after a later notifyDataSetChanged or rebind.
     */
    public void setSections(List<ItemGroup> sections) {
        this.sections = sections;
    }
    
    /**
     * Passing null clears the highlight on the redraw.
     */
    public void setSelectedStore(Establishment store) {
        this.selectedStore = store;
        this.notifyDataSetChanged();
    }
}
