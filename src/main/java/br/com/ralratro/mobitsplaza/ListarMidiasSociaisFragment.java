/*
 * Displays the social media items passed under "midias_sociais" through a SocialMediaAdapter. Taps
 * are forwarded to the host activity, which must implement OnMidiaSocialSelecionadaListener. The
 * adapter is built and set in onCreate, before onCreateView inflates the layout.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity.MidiaSocial;
import br.com.ralratro.mobitsplaza.adapters.SocialMediaAdapter;

import java.util.ArrayList;

public class ListarMidiasSociaisFragment extends RalratroPlazaListFragment {

  private SocialMediaAdapter adapter;
  private OnMidiaSocialSelecionadaListener mListener;

  private void listar() {
    setListAdapter(adapter);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // A host that does not implement the listener makes attaching fail with a ClassCastException
      // naming that host.
      mListener = (OnMidiaSocialSelecionadaListener) activity;

    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnMidiaSocialSelecionadaListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Arguments are read without a null check, so the fragment must be created with them, as
    // ListarMidiasSociaisActivity does.
    ArrayList<MidiaSocial> midias = args.getParcelableArrayList("midias_sociais");
    adapter = new SocialMediaAdapter(getActivity(), midias);

    listar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.lista_midias_sociais_frag, container, false);
    return view;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // position indexes the adapter's rows; the cast expects a MidiaSocial item there.
    MidiaSocial midia = (MidiaSocial) adapter.getItem(position);
    mListener.onMidiaSelecionada(midia, position, adapter);
  }

  /**
   * ListarMidiasSociaisActivity implements this and receives the tapped item, its position and the
   * adapter.
   */
  public interface OnMidiaSocialSelecionadaListener {
    public void onMidiaSelecionada(MidiaSocial midia, int position, SocialMediaAdapter adapter);
  }
}
