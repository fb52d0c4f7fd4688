/*
 * Shows a paged walkthrough built from the Region list in the "instrucoes" extra, one
 * InstrucoesFragment per page, with a radio-button page indicator and cancel/next labels. onCreate
 * wires the cancel and next buttons and creates the pager adapter. It then calls
 * configurarViewPager, which adds the pages and a listener that relabels the buttons and checks
 * the indicator for each selected page. Next moves one page forward; past the last page it
 * finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED. Subclasses can change the three
 * button texts and what cancel and finish do.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.model.Region;

import java.util.ArrayList;

public class InstrucoesActivity extends BaseActivity {

    /**
     * Intent extra keys. EXTRA_TEXTO_CONCLUIR optionally replaces the last page's button text.
     */
    public static String EXTRA_INSTRUCOES = "instrucoes";
    public static String EXTRA_TEXTO_CONCLUIR = "custom_string_concluir";

    /**
     * Must hold at least one item, because onCreate reads index 0 right away.
     */
    private ArrayList<Region> instrucoes;
    private String textoConcluir;
    private InstrucoesPagerAdapter adapter;
    private ViewPager viewPager;

    private TextView cancelar;
    private TextView proximo;

    /**
     * Keeps fragments in the order they were added, and getItem returns the stored instance
     * instead of creating a new one.
     */
    public class InstrucoesPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public InstrucoesPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<Fragment>();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * position is an index into instrucoes, not into the page list. The new fragment receives
         * that item under INSTRUCAO.
         */
        public void adicionarFragment(int position) {
            InstrucoesFragment frag = RalratroPlazaApplication.getAppServices().createFragment(
                    InstrucoesFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(InstrucoesFragment.INSTRUCAO, instrucoes.get(position));
            frag.setArguments(bundle);
            this.fragments.add(frag);
        }
    }

    /**
     * x must be a valid index into instrucoes. When no indicator id matches, the indicator stays
     * hidden but the page is still added.
     */
    private void adicionarInstrucao(int x) {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // The indicator for each instruction is looked up by name: "radioButton" + index
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(getResources().getIdentifier("radioButton" + x,"id", getPackageName()));
        if (radioButton != null) {
            radioButton.setVisibility(View.VISIBLE);
        }

        adapter.adicionarFragment(x);
    }

    protected String getTextoCancelar() {
        return getString(R.string.cancelar_instrucoes);
    }

    protected String getTextoProxima() {
        return getString(R.string.proxima_instrucao);
    }

    protected String getTextoEntrar() {
        // Uses the intent's custom text when one was given, otherwise the default finish text.
        return (this.textoConcluir != null) ? this.textoConcluir : getString(R.string.introducao_entrar);
    }

    protected void cancelarInstrucoes() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void concluirInstrucoes() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void configurarViewPager() {
        final RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // Each item's getPosition picks the page added. For example, three items with values 0, 1
        // and 2 give pages in list order.
        for (int i = 0; i < instrucoes.size(); i++) {
            adicionarInstrucao(instrucoes.get(i).getPosition());
        }
        // Called once after every page is added, so the pager picks up the final count.
        adapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager does not report the initial page here; onCreate sets the labels for
                // it. The first check runs before the last-page check, so with a single
                // instruction the only page shows the next-page text.
                if (position == 0) {
                    if (instrucoes.get(0).isEnabled()) {
                        cancelar.setVisibility(View.VISIBLE);
                    } else {
                        cancelar.setVisibility(View.INVISIBLE);
                    }
                    cancelar.setText(getTextoCancelar());
                    proximo.setText(getTextoProxima());
                } else if (position == instrucoes.size() - 1) {
                    if (instrucoes.get(position).isEnabled()) {
                        cancelar.setVisibility(View.VISIBLE);
                    } else {
                        cancelar.setVisibility(View.INVISIBLE);
                    }
                    cancelar.setText(getTextoCancelar());
                    proximo.setText(getTextoEntrar());
                } else {
                    if (instrucoes.get(position).isEnabled()) {
                        cancelar.setVisibility(View.VISIBLE);
                    } else {
                        cancelar.setVisibility(View.INVISIBLE);
                    }
                    cancelar.setText(getTextoCancelar());
                    proximo.setText(getTextoProxima());
                }

                // Checks the indicator that was made visible for this page's item, using that
                // item's getPosition value as the id suffix.
                String resName = "radioButton" + instrucoes.get(position).getPosition();
                int id = getResources().getIdentifier(resName, "id", getPackageName());
                mRadioGroup.check(id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucoes);

        Intent intent = getIntent();
        if (intent != null) {
            instrucoes = intent.getParcelableArrayListExtra(EXTRA_INSTRUCOES);
            textoConcluir = intent.getStringExtra(EXTRA_TEXTO_CONCLUIR);
            cancelar = (TextView) findViewById(R.id.instrucoes_cancelar);
            cancelar.setText(getTextoCancelar());
            // Cancel gets a click handler only when the first item is enabled. Otherwise its
            // visibility is left at the layout default.
            if (instrucoes.get(0).isEnabled()) {
                cancelar.setVisibility(View.VISIBLE);
                cancelar.setOnClickListener((new View.OnClickListener() {

                    public void onClick(View view) {
                        cancelarInstrucoes();
                    }
                }));
            }
            proximo = (TextView) findViewById(R.id.instrucoes_proximo);
            proximo.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // Example with 3 pages: tapping on page 2 gives position 3, which equals
                    // getCount(), so the walkthrough finishes with RESULT_OK.
                    int position = viewPager.getCurrentItem() + 1;


                    if(position == adapter.getCount()){
                        concluirInstrucoes();
                    }

                    viewPager.setCurrentItem(position);
                }
            });
            proximo.setText(getTextoProxima());

            // The adapter starts empty; configurarViewPager fills it. The next-button handler
            // reads it only on click, after it exists.
            adapter = new InstrucoesPagerAdapter(getSupportFragmentManager());
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            configurarViewPager();
        }
    }
}
