/*
 * Shows a swipeable set of invoices passed in the launching intent, starting at a chosen index,
 * with a tab strip used only as a page indicator and a text line showing the current page over the
 * total. onCreate reads the list and index, builds the pager and tabs, and locks the tabs against
 * touches. It then keeps the page text in step with the pager through a page-change listener that
 * calls updatePagination.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.adapters.NotaPagerAdapter;
import br.com.ralratro.mobitsplaza.model.Invoice;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class NotaActivity extends BaseActivity {
	
	/**
	 * Invoices received under the "notas" extra; their count is the total shown in the page text.
	 */
	private ArrayList<Invoice> notas;
	/**
	 * Index from the "posicao" extra; it sets the first page shown and is read again later by
	 * selectCurrentTab.
	 */
	private int currentPosition;
	private NotaPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	private TextView paginationView;
    private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nota);
		activity = this;
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			notas = extras.getParcelableArrayList("notas");
			currentPosition = extras.getInt("posicao");
			paginationView = (TextView) findViewById(R.id.nota_pagina);
			pagerAdapter = new NotaPagerAdapter(getSupportFragmentManager(), notas);

			// Plain page text shown first; updatePagination below replaces it with the styled
			// version once the pager is set up.
			String formattedNota = getApplicationContext().getString(R.string.pagina_nota, String.valueOf(currentPosition + 1), String.valueOf(notas.size()));
            paginationView.setText(formattedNota);

			ViewPager viewPager = (ViewPager) findViewById(R.id.pageView);
			viewPager.setAdapter(pagerAdapter);

			tabLayout = (TabLayout) findViewById(R.id.tab_layout);
			tabLayout.setupWithViewPager(viewPager, true);
			tabLayout.setSmoothScrollingEnabled(false);
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

			// Passing false jumps straight to the page without a scroll animation.
			viewPager.setCurrentItem(currentPosition, false);
			selectCurrentTab();

			// As abas servem apenas de indicador: o toque e consumido sem efeito
			tabLayout.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// The TabLayout's first child is the strip holding one view per tab; making each one
			// non-clickable, together with the touch listener above, stops taps from changing
			// pages.
			ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
			int tabCount = tabStrip.getChildCount();
			for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
				ViewGroup tabContainer = (ViewGroup) tabStrip.getChildAt(tabIndex);
				tabContainer.setEnabled(true);
				tabContainer.setClickable(false);
			}

			updatePagination(currentPosition);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					updatePagination(viewPager.getCurrentItem());
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}

				@Override
				public void onPageScrolled(int i, float paramFloat, int j) {
				}
			});
		}
	}

	/**
	 * Posts the selection to the next animation frame so it runs after the tabs built by
	 * setupWithViewPager are in place.
	 */
	private void selectCurrentTab() {
		tabLayout.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				tabLayout.getTabAt(currentPosition).select();
			}
		});
	}

	/**
	 * Rebuilds the page text for a zero-based position, shown one-based; when the bold resource
	 * flag is on, the spans assume the text begins with the current number and ends with the
	 * total. For position 2 of 10 notes, the first character ("3") and the last two ("10") are
	 * bold, and everything between takes the pagina_nota_normal color.
	 */
	private void updatePagination(int selectedPosition) {
        String formattedNota = getApplicationContext().getString(R.string.pagina_nota, String.valueOf(selectedPosition + 1), String.valueOf(notas.size()));
	    SpannableString spannableNota = new SpannableString(formattedNota);
        if(activity.getResources().getBoolean(R.bool.bold_title_pagination_fidelidade_nota)){
            spannableNota.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(selectedPosition + 1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color = getResources().getColor(R.color.pagina_nota_normal);
            spannableNota.setSpan(new ForegroundColorSpan(color), String.valueOf(selectedPosition + 1).length(), spannableNota.length() - String.valueOf(notas.size()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableNota.setSpan(new StyleSpan(Typeface.BOLD), spannableNota.length() - String.valueOf(notas.size()).length(), spannableNota.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        paginationView.setText(spannableNota);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Reports the screen name on every resume, so returning from another screen counts again.
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_nota_fidelidade));
	}
}
