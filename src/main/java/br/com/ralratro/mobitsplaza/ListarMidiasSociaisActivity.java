/*
 * Shows a fixed list of four social networks, each a title and an icon, in a
 * ListarMidiasSociaisFragment, and opens the one the user picks. onCreate builds the list from
 * string and drawable resources and passes it to the fragment as parcelables. A tap comes back
 * through onMidiaSelecionada, which compares the title, ignoring case, with the same strings to
 * choose the method that opens the network. MidiaSocial is the parcelable item, written and read
 * as title then icon.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisFragment.OnMidiaSocialSelecionadaListener;
import br.com.ralratro.mobitsplaza.adapters.SocialMediaAdapter;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import java.util.ArrayList;

public class ListarMidiasSociaisActivity extends BaseActivity implements OnMidiaSocialSelecionadaListener {

  private ArrayList<MidiaSocial> midias;

  private void adicionarMidias(ArrayList<MidiaSocial> midias) {
    // The items are added in this order, which is the order of the list handed to the fragment.
    midias.add(new MidiaSocial(getString(R.string.social_facebook), R.drawable.ico_facebook));
    midias.add(new MidiaSocial(getString(R.string.social_twitter), R.drawable.ico_twitter));
    midias.add(new MidiaSocial(getString(R.string.social_instagram), R.drawable.ico_instagram));
    midias.add(new MidiaSocial(getString(R.string.social_pinterest), R.drawable.ico_pinterest));
  }

  @Override
  public void onMidiaSelecionada(MidiaSocial midia, int position, SocialMediaAdapter adapter) {
    // Titles come from the same string resources as adicionarMidias, so each item reaches its own
    // branch. A title that matches none of the four does nothing.
    if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_facebook))) {
      openFacebook();

    } else if(midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_twitter))) {
      openTwitter();

    } else if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_instagram))) {
      openInstagram();

    } else if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_pinterest))) {
      openPinterest();

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.lista_midias_sociais);

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    midias = new ArrayList<MidiaSocial>();
    adicionarMidias(midias);

    mostrarFragmento(midias);
  }

  @Override
  protected void onResume() {
    super.onResume();

    AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_social));
  }

  private void mostrarFragmento(ArrayList<MidiaSocial> midias) {
    Fragment fragment = new ListarMidiasSociaisFragment();

    Bundle args = new Bundle();
    args.putParcelableArrayList("midias_sociais", midias);

    fragment.setArguments(args);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.midias_sociais_lista_frag, fragment);
    // Allowing state loss lets the commit go through even if the activity has already saved its
    // state.
    transaction.commitAllowingStateLoss();
  }

  public static class MidiaSocial implements Parcelable {

    /**
     * Public and mutable; onMidiaSelecionada reads the title directly to pick the network.
     */
    public String titulo;
    public int icone;

    public MidiaSocial(String titulo, int icone) {
      super();
      this.titulo = titulo;
      this.icone = icone;
    }

    /**
     * Must read in the same order writeToParcel writes: the title first, then the icon.
     */
    private void readFromParcel(Parcel in) {
      titulo = in.readString();
      icone = in.readInt();
    }


    @Override
    public int describeContents() {
      // The parcel holds no file descriptors, so no content flags are reported.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(titulo);
      dest.writeInt(icone);
    }

    public static final Parcelable.Creator<MidiaSocial> CREATOR = new Parcelable.Creator<MidiaSocial>() {
      @Override
      public MidiaSocial createFromParcel(Parcel in) {
        return new MidiaSocial(in);
      }

      @Override
      public MidiaSocial[] newArray(int size) {
        return new MidiaSocial[size];
      }
    };

    /**
     * Used by CREATOR to rebuild an item when the argument list is unparceled.
     */
    public MidiaSocial(Parcel in) {
      readFromParcel(in);
    }
  }
}
