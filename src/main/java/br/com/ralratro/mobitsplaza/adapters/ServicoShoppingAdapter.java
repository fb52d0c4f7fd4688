/*
 * Renders the shopping-center services screen as a sectioned list. Each ContactInfo becomes a
 * header cell with icon, name, HTML description and location, and each of its ContactItems becomes
 * a button row. Tapping a button logs an analytics event through the hosting BaseActivity, then
 * dials, opens a link, composes an e-mail or opens a custom tab through IntentHelper. The context
 * given to the constructor therefore has to be that activity. Optional divider views are looked up
 * by resource name, so layouts may leave them out.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ContactInfo;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ServicoShoppingAdapter extends BaseSectionAdapter {

    protected Context context;
    protected List<ContactInfo> items;
    /**
     * Obtained once in the constructor and reused to inflate every new header and child cell.
     */
    protected LayoutInflater inflater;
    /**
     * Replaced on every getChildView call; click listeners read this field at the moment of the
     * click.
     */
    protected IntentHelper intentHelper;


    public ServicoShoppingAdapter(Context context, List<ContactInfo> items) {

        super(context);
        this.context = context;
        this.items = items;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    protected Object getChild(int groupPosition, int childPosition) {

        return items.get(groupPosition).getItems().get(childPosition);

    }

    @Override
    protected long getChildId(int groupPosition, int childPosition) {

        // Every child reports id 0, so ids do not tell rows apart.
        return 0;

    }

    @Override
    protected int getChildrenCount(int groupPosition) {

        return items.get(groupPosition).getItems().size();

    }

    @Override
    protected int getGroupCount() {

        return items.size();

    }

    @Override
    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {

        ContactInfo contactInfo = items.get(groupPosition);

        ServiceHolder holder;

        // A non-null tag marks a view this adapter inflated. Because headers and children have
        // separate view types, a recycled header view always carries a ServiceHolder.
        if (convertView != null && convertView.getTag() != null) {

            holder = (ServiceHolder) convertView.getTag();

        } else {

            convertView = inflater.inflate(R.layout.servicos_shopping_celula, null);
            holder = new ServiceHolder(convertView);
            convertView.setTag(holder);

        }

        if (holder.divider != null) {

            // The first header has no divider above it; every later header shows one to separate
            // it from the previous section.
            if (groupPosition == 0) {

                holder.divider.setVisibility(View.GONE);

            } else {

                holder.divider.setVisibility(View.VISIBLE);

            }

        }

        if (holder.lastDivider != null) {

            // The closing divider shows only under the last group when that group has no children.
            // With 3 groups, only group 2 with zero items shows it; otherwise the last child row
            // draws the closing divider.
            if (contactInfo.getItems().size() == 0 && groupPosition == items.size() - 1) {

                holder.lastDivider.setVisibility(View.VISIBLE);

            } else {

                holder.lastDivider.setVisibility(View.GONE);

            }

        }

        // Each field sets visibility in both branches because a recycled cell may still show the
        // previous group's content.
        if (contactInfo.getIcon() != null && !contactInfo.getIcon().isEmpty()) {

            // fit() scales the image to the ImageView's measured size and centerInside keeps all
            // of it visible. The transparent placeholder hides a recycled cell's old icon while
            // the new one loads.
            RequestCreator request = Picasso.get().load(contactInfo.getIcon());
            request.fit();
            request.centerInside();
            request.placeholder(android.R.color.transparent);
            request.into(holder.image);
            holder.image.setVisibility(View.VISIBLE);

        } else {

            holder.image.setVisibility(View.GONE);

        }

        if (contactInfo.getName() != null && !contactInfo.getName().isEmpty()) {

            holder.title.setText(contactInfo.getName());
            holder.title.setVisibility(View.VISIBLE);

        } else {

            holder.title.setVisibility(View.GONE);

        }

        if (contactInfo.getDescription() != null && !contactInfo.getDescription().isEmpty()) {

            // The description is HTML and is rendered in compact mode; Html.FROM_HTML_MODE_COMPACT
            // needs API level 24 or newer.
            holder.description.setText(Html.fromHtml(contactInfo.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            holder.description.setVisibility(View.VISIBLE);

        } else {

            holder.description.setVisibility(View.GONE);

        }

        if (contactInfo.getLocation() != null && !contactInfo.getLocation().isEmpty()) {

            holder.location.setText(contactInfo.getLocation());
            holder.location.setVisibility(View.VISIBLE);

        } else {

            holder.location.setVisibility(View.GONE);

        }

        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

        List<ContactInfo.ContactItem> contactItems = items.get(groupPosition).getItems();
        final ContactInfo.ContactItem contactItem = contactItems.get(childPosition);

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        intentHelper = new IntentHelper((Activity) context);

        ContactHolder holder;

        if (convertView != null && convertView.getTag() != null) {

            holder = (ContactHolder) convertView.getTag();

        } else {

            convertView = inflater.inflate(R.layout.contatos_servicos_celula, null);
            holder = new ContactHolder(convertView);
            convertView.setTag(holder);

        }

        if (holder.divider != null) {

            // Shown only on the final child of the final group, so the list ends with one divider
            // whether its last row is a header or a child.
            if (childPosition == contactItems.size() - 1 && groupPosition == items.size() - 1) {

                holder.divider.setVisibility(View.VISIBLE);

            } else {

                holder.divider.setVisibility(View.GONE);

            }

        }

        holder.button.setVisibility(View.VISIBLE);
        // Puts the getTitleResId drawable on the left of the button and clears the other three
        // sides with 0.
        holder.button.setCompoundDrawablesWithIntrinsicBounds(contactItem.getTitleResId(), 0, 0, 0);
        holder.button.setText(contactItem.getValue());
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the context is a BaseActivity, which supplies the analytics instance and
                // truncarFirebase for the logged values.
                BaseActivity act = (BaseActivity) context;
                Bundle bundle = new Bundle();
                bundle.putString("categoria", act.truncarFirebase(context.getString(R.string.ga_servicos_do_shopping)));
                // Contact type: 1 phone, 2 WhatsApp, 3 e-mail, 4 browser
                switch (contactItem.getType()) {
                    // Types other than 1 to 4 match no case, so such a tap neither logs nor
                    // launches anything.
                    case 1:
                        bundle.putString("aplicativo", act.truncarFirebase(context.getString(R.string.ga_telefone)));
                        act.getAnalytics().logEvent("abrir_aplicativo", bundle);
                        intentHelper.dialPhone(contactItem.getValue());
                        break;
                    case 2:
                        bundle.putString("aplicativo", act.truncarFirebase(context.getString(R.string.ga_whatsapp)));
                        act.getAnalytics().logEvent("abrir_aplicativo", bundle);
                        // WhatsApp entries are opened by treating their value as a link.
                        intentHelper.openLink(contactItem.getValue());
                        break;
                    case 3:
                        bundle.putString("aplicativo", act.truncarFirebase(context.getString(R.string.ga_email)));
                        act.getAnalytics().logEvent("abrir_aplicativo", bundle);
                        // Subject and body are empty, so only the recipient is filled in.
                        intentHelper.sendEmail(contactItem.getValue(), "", "");
                        break;
                    case 4:
                        // Browser taps log under the key mini_browser with the event
                        // abrir_navegador, not the app-opening pair above. They open the subtitle
                        // rather than the value shown on the button.
                        bundle.putString("mini_browser", act.truncarFirebase(context.getString(R.string.ga_sucesso_nao)));
                        act.getAnalytics().logEvent("abrir_navegador", bundle);
                        intentHelper.openCustomTab(contactItem.getSubtitle());
                        break;
                }
            }
        });

        return convertView;

    }

    /**
     * Caches the child row's button and its optional divider so recycled rows skip findViewById.
     */
    protected class ContactHolder {
        public Button button;
        public View divider;

        public ContactHolder(View view) {
            button = (Button) view.findViewById(R.id.botao_contato_servico);
            // getIdentifier returns 0 when no id resource has that name; divider then stays null
            // and getChildView skips it.
            int id = context.getResources().getIdentifier("ultimo_divisor_contato_servico_shopping", "id", context.getPackageName());

            if (id != 0) {
                divider = view.findViewById(id);
            }
        }
    }

    /**
     * Caches the header cell's subviews; divider and lastDivider may be null when the layout lacks
     * them.
     */
    protected class ServiceHolder {

        public View divider;
        public View lastDivider;
        public ImageView image;
        public TextView title;
        public TextView description;
        public TextView location;

        public ServiceHolder(View view) {

            int id = context.getResources().getIdentifier("divisor_servico_shopping", "id", context.getPackageName());

            if (id != 0) {

                divider = view.findViewById(id);

            }

            id = context.getResources().getIdentifier("ultimo_divisor_servico_shopping", "id", context.getPackageName());

            if (id != 0) {

                lastDivider = view.findViewById(id);

            }

            image = (ImageView) view.findViewById(R.id.imagem_servico_shopping);
            title = (TextView) view.findViewById(R.id.titulo_servico_shopping);
            description = (TextView) view.findViewById(R.id.descricao_servico_shopping);

            // An empty font string keeps the default typeface; otherwise the asset is loaded again
            // each time a header cell is inflated.
            String fontAssetName = context.getResources().getString(R.string.fonte_servico_descricao);

            if (!fontAssetName.isEmpty()) {

                Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
                description.setTypeface(font);

            }

            // Enable subpixel text positioning on description
            description.setPaintFlags(description.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            location = (TextView) view.findViewById(R.id.localizacao_servico_shopping);

        }

    }

}
