/*
 * Fills a two-level list of vouchers grouped by status: each group row is a TextView titled from
 * the group's string resource, and each child row is a coupon cell built from one Voucher. The
 * adapter reads straight from the caller's StatusGroup list, so changes to that list show up on
 * the next redraw. getChildView starts the image load, picks the status text and colours from the
 * voucher's temporal status, then may override the status line for coupons whose expiry date is
 * today, and finally highlights the voucher set through setSelectedCoupon.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.StatusGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class ExpandableCouponAdapter extends BaseSectionAdapter {
    protected LayoutInflater inflater;
    protected List<StatusGroup> sections;
    /**
     * Voucher to highlight, matched with equals against each child's voucher; null means no row is
     * highlighted.
     */
    protected Voucher selectedCoupon;
    protected Context context;

    public ExpandableCouponAdapter(Context context, List<StatusGroup> sections) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sections = sections;
        selectedCoupon = null;
        this.context = context;
    }

    @Override
    protected int getGroupCount() {
        return sections.size();
    }

    @Override
    protected int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getVouchers().size();
    }

    @Override
    protected Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getVouchers().get(childPosition);
    }

    @Override
    protected long getChildId(int groupPosition, int childPosition) {
        // Every child reports the same id, 0.
        return 0;
    }

    @Override
    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // A recycled header is reused only by casting it, so the root of lista_secao must be a
        // TextView.
        TextView view = (TextView) convertView;
        if (view == null)
            view = (TextView) inflater.inflate(R.layout.lista_secao, null);

        // getTitleRes() is passed to getString, so it must hold a string resource id.
        view.setText(context.getString(sections.get(groupPosition).getTitleRes()));

        return view;
    }

    @Override
    protected View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // The holder lives in the view's tag, so a recycled view without a tag is inflated again
        // rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_meus_cupons_celula, null);
            holder = new CouponViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        Voucher item = sections.get(groupPosition).getVouchers().get(childPosition);

        // Started first because Picasso loads asynchronously and the rest of the row can be bound
        // while it runs.
        bindCouponImage(holder, item);

        // The store line shows only when the offer has a store with a non-empty name; setting GONE
        // also clears a name left by a recycled row.
        if (item.getOffer().getStore() != null && item.getOffer().getStore().getName() != null && !item.getOffer().getStore().getName().isEmpty()) {
            holder.store.setText(item.getOffer().getStore().getName());
            holder.store.setVisibility(View.VISIBLE);
        } else {
            holder.store.setVisibility(View.GONE);
        }
        // The status string is compared with literals, so a null status throws here. "expirado"
        // formats the expiry date into expirado_em_cupom, "consumido" formats getUsedAt into
        // utilizado_em_cupom, and every other value, "cancelado" included, formats the expiry date
        // into expira_em_cupom. All three use the formato_data_cupom pattern.
        if (item.getTemporalStatus().equals("expirado")) {
            holder.status.setText(String.format(context.getString(R.string.expirado_em_cupom), DateFormatter.formatWithPattern(item.getExpiryDate(), context.getString(R.string.formato_data_cupom))));
        } else if (item.getTemporalStatus().equals("consumido")) {
            holder.status.setText(String.format(context.getString(R.string.utilizado_em_cupom), DateFormatter.formatWithPattern(item.getUsedAt(), context.getString(R.string.formato_data_cupom))));
        } else {
            holder.status.setText(String.format(context.getString(R.string.expira_em_cupom), DateFormatter.formatWithPattern(item.getExpiryDate(), context.getString(R.string.formato_data_cupom))));
        }

        if ((item.getOffer().getDescription() != null && !item.getOffer().getDescription().isEmpty())) {
            holder.title.setText(item.getOffer().getDescription());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // The empty text wipes a date left behind by a recycled row when this voucher has no issue
        // date.
        if (item.getIssuedAt() != null) {
            holder.redeemDate.setText(String.format(context.getString(R.string.obtido_em_cupom), DateFormatter.formatWithPattern(item.getIssuedAt(), context.getString(R.string.formato_data_cupom))));
        } else {
            holder.redeemDate.setText("");
        }

        // For cancelled, expired or consumed coupons, all four texts take the cupom_invalido
        // colour. The row view is made clickable, so it takes taps itself and they do not reach
        // the list's item click handling.
        if (item.getTemporalStatus().equals("cancelado") || item.getTemporalStatus().equals("expirado") || item.getTemporalStatus().equals("consumido")) {
            holder.store.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            holder.redeemDate.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            convertView.setClickable(true);
        } else {
            // Other statuses read textColor from four styles through a one-attribute array.
            // getColor(0, 0) returns 0 when a style lacks the attribute, and each TypedArray is
            // recycled once its colour has been read.
            int[] textColorAttribute = new int[]{android.R.attr.textColor};
            TypedArray titleStyle = context.obtainStyledAttributes(R.style.ListaCelulaTituloStyle, textColorAttribute);
            TypedArray subtitleStyle = context.obtainStyledAttributes(R.style.CupomSubtituloStyle, textColorAttribute);
            TypedArray subtitle1Style = context.obtainStyledAttributes(R.style.CupomSubtitulo1Style, textColorAttribute);
            TypedArray subtitle2Style = context.obtainStyledAttributes(R.style.CupomSubtitulo2Style, textColorAttribute);

            holder.store.setTextColor(subtitleStyle.getColor(0, 0));
            holder.title.setTextColor(titleStyle.getColor(0, 0));
            holder.status.setTextColor(subtitle1Style.getColor(0, 0));
            holder.redeemDate.setTextColor(subtitle2Style.getColor(0, 0));
            titleStyle.recycle();
            subtitleStyle.recycle();
            subtitle1Style.recycle();
            subtitle2Style.recycle();
            convertView.setClickable(false);
        }

        // Today's date is printed with a fixed dd/MM/yyyy pattern but compared against the expiry
        // date printed with formato_data_cupom, so a match is only possible when that resource
        // yields the same shape. Because this runs after the colour step, a match replaces both
        // the status text and its colour whatever the status.
        String expiryDateString = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDateTime.now());
        if (DateFormatter.formatWithPattern(item.getExpiryDate(), context.getString(R.string.formato_data_cupom)).equals(expiryDateString)) {
            holder.status.setText(context.getString(R.string.expira_hoje_cupom));
            holder.status.setTextColor(context.getColor(R.color.texto_atencao));
        }

        // Runs after the expira_hoje_cupom override, so a cancelled coupon hides its status even
        // when it expires today. VISIBLE restores the line on recycled rows.
        if (item.getTemporalStatus().equals("cancelado")) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
        }

        // Every non-selected row gets an explicit transparent background, so a highlight does not
        // survive view recycling.
        if (selectedCoupon != null && selectedCoupon.equals(item)) {
            applySelectedBackground(convertView);
        } else {
            applyTransparentBackground(convertView);
        }

        return convertView;
    }

    /**
     * Caches the views looked up once per inflated cell; it is stored as the cell's tag and
     * fetched back in getChildView.
     */
    protected class CouponViewHolder {
        public ImageView image;
        public TextView status;
        public TextView title;
        public TextView store;
        public TextView redeemDate;
        public RelativeLayout imageLayout;

        public CouponViewHolder(View v) {
            this.image = (ImageView) v.findViewById(R.id.imagem);
            ImageView imageBackground = (ImageView) v.findViewById(R.id.imagem_fundo);
            this.status = (TextView) v.findViewById(R.id.data_status);
            this.title = (TextView) v.findViewById(R.id.titulo);
            this.store = (TextView) v.findViewById(R.id.loja);
            this.redeemDate = (TextView) v.findViewById(R.id.data_resgate);
            this.imageLayout = (RelativeLayout) v.findViewById(R.id.imagem_layout);
            // Clips the image container's children to its outline, so the image follows the
            // layout's shape.
            this.imageLayout.setClipToOutline(true);
        }
    }

    /**
     * Resets the background to transparent so a recycled row loses the previous image's backdrop.
     * It then loads HttpTask.getBaseUrl() joined to the offer's image path. fit and centerCrop
     * scale the picture to the view's measured bounds. Only a successful load puts the
     * fundo_imagem colour behind the picture.
     */
    protected void bindCouponImage(final ExpandableCouponAdapter.CouponViewHolder holder, Voucher voucher) {
        holder.image.setBackgroundResource(android.R.color.transparent);
        RequestCreator requestCreator = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + voucher.getOffer().getImage()));
        requestCreator.fit();
        requestCreator.centerCrop();

        requestCreator.into(holder.image, new Callback() {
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

    /**
     * Passing null clears the highlight; notifyDataSetChanged makes the list rebind visible rows
     * so the new selection is drawn.
     */
    public void setSelectedCoupon(Voucher voucher) {
        selectedCoupon = voucher;
        notifyDataSetChanged();
    }
}
