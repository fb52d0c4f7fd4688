/*
 * Builds a pager over the instruction list from the intent and creates one fragment per item as
 * pages are needed. A page-change listener keeps the button label in step with the visible page.
 * The button either moves one page forward or, on the last page, finishes with RESULT_OK.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.easypromo.model.PromoInfo;

import java.util.ArrayList;

/**
 * Pages through the photo instructions (ArrayList of PromoInfo under instructionsExtra), one
 * InstrucaoFragment each. The button on the last page answers RESULT_OK; leaving earlier answers
 * RESULT_CANCELED.
 */
public class InstrucoesActivity extends BaseActivity {

    /**
     * The key callers must use for the list; it is public and static so they can reach it without
     * an instance.
     */
    public static String instructionsExtra = "instrucoes";

    private ArrayList<PromoInfo> instrucoes;
    private ViewPager viewPager;
    private Button avancarButton;

    private void atualizarBotao(int posicao) {
        // With three items, pages 0 and 1 show "next" and page 2 shows "continue"; with one item
        // the first page already shows "continue".
        avancarButton.setText(posicao < instrucoes.size() - 1 ? R.string.ep_proximo : R.string.ep_continuar);
    }

    public void avancar(View v) {
        int posicao = viewPager.getCurrentItem();
        // This uses the same bound as atualizarBotao, so the label and the action always agree;
        // for example, an empty list gives 0 < -1, which is false, so the first tap finishes with
        // RESULT_OK.
        if (posicao < instrucoes.size() - 1) {
            viewPager.setCurrentItem(posicao + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_instrucoes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_instrucoes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instrucoes = getIntent().getParcelableArrayListExtra(instructionsExtra);

        avancarButton = (Button) findViewById(R.id.avancarButton);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // This adapter keeps only the saved state of pages that are off screen, so each fragment
        // receives its instruction through arguments that survive being recreated.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                arguments.putParcelable(InstrucaoFragment.ARG_INSTRUCAO, instrucoes.get(position));
                InstrucaoFragment fragment = new InstrucaoFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return instrucoes.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                atualizarBotao(position);
            }
        });
        // onPageSelected does not fire for the page shown first, so the label is set here by hand.
        atualizarBotao(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // An explicit cancel on Up; the system Back button gives RESULT_CANCELED too, since no
            // result has been set.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
