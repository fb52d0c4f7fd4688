package br.com.ralratro.mobitsplaza.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.ralratro.mobitsplaza.NotaFragment;
import br.com.ralratro.mobitsplaza.model.Invoice;

import java.util.List;

/**
 * Adapter para widget de ViewPager.
 */
public class NotaPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Lista de notas a ser apresentada no pager.
     */
    List<Invoice> invoices;

    /**
     * Constrói um novo NotaPagerAdapter com um fragment manager e uma lista de
     * invoices.
     *
     * @param fragmentManager o fragment manager do ViewPager.
     * @param invoices        a lista de notas a ser apresentada no pager.
     */
    public NotaPagerAdapter(FragmentManager fragmentManager, List<Invoice> invoices) {
        super(fragmentManager);
        this.invoices = invoices;
    }

    /**
     * Returns invoices.size(), so there is one fragment per invoice in the list.
     */
    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public NotaFragment getItem(int position) {
        // The position indexes the list directly and must be below its size.
        Invoice invoice = invoices.get(position);
        return NotaFragment.newInstance(invoice);
    }

}
