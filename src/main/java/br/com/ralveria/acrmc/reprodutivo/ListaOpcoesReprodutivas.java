/*
 * Shows a fixed three-row list of record types and opens the Pesquisa activity for the chosen one.
 * onCreate builds one map per row, each holding a numeric rowid and a label string, binds them to
 * the row layout through a SimpleAdapter and puts a header view above the list. The click listener
 * reads the rowid back from the clicked row's view, maps it to a Constantes sender code and passes
 * that code to Pesquisa as the sender extra.
 */
package br.com.ralveria.acrmc.reprodutivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import br.com.ralveria.funcoes.Constantes;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.peso.Pesquisa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ListaOpcoesReprodutivas extends Activity {

	private ListView lvieOpcoes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview_base);

		lvieOpcoes = (ListView) findViewById(R.id.lvieCDA_Lista);

		// Seta o ouvinte de clique na lista
		lvieOpcoes.setOnItemClickListener(onClickItem);

		// The key order must match the view id array below: rowid fills labeCDA_ID and campo fills
		// labeCDA_Item.
		String nomesColunas[] = new String[] { "rowid", "campo" };
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("rowid", "1");
		map1.put("campo", getResources().getString(R.string.strCoberturaInserminacao));
		fillMaps.add(map1);

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("rowid", "2");
		map2.put("campo", getResources().getString(R.string.strDiagnostico));
		fillMaps.add(map2);

		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("rowid", "3");
		map3.put("campo", getResources().getString(R.string.strPartoAborto));
		fillMaps.add(map3);

		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), fillMaps,
				R.layout.cadastros_auxiliares_1, nomesColunas, new int[] {
						R.id.labeCDA_ID, R.id.labeCDA_Item });

		View head = getLayoutInflater().inflate(R.layout.cabecario_grande,
				null);
		
		// The header shifts every row position by one, which is why the click listener reads the
		// rowid label instead of relying on the position.
		lvieOpcoes.addHeaderView(head);
		lvieOpcoes.setAdapter(adapter);
	}

	/**
	 * Set up as a field initializer, so it already exists when onCreate attaches it to the list.
	 */
	private AdapterView.OnItemClickListener onClickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// A clicked view without labeCDA_ID, such as a header that lacks it, returns null here
			// and gets the toast instead.
			TextView labCodi = (TextView) v.findViewById(R.id.labeCDA_ID);

			int sender = 0;

			if (labCodi != null) {
				// Adapter rows only ever hold "1", "2" or "3", so the parse does not fail for
				// them.
				int iCodi = Integer.parseInt(labCodi.getText().toString());

				// Maps row 1, 2 and 3 to the coverings, diagnoses and calvings senders. An unknown code sends 0.
				switch (iCodi) {
				case 1:
					sender = Constantes.iSenderPesquisarCoberturas;
					break;
				case 2:
					sender = Constantes.iSenderPesquisarDiagnosticos;
					break;
				case 3:
					sender = Constantes.iSenderPesquisarPartos;
					break;
				}

				// The sender extra tells Pesquisa which search to run.
				Intent intent = new Intent(getBaseContext(), Pesquisa.class);
				intent.putExtra("sender", sender);
				startActivity(intent);

			} else
				Toast.makeText(
						getBaseContext(),
						getResources().getText(
								R.string.strSelecioneUmaOpcao),
						Toast.LENGTH_SHORT).show();
		}
	};

}
